/*
 * Behaviorless holder grouping a context, a loading view, its text view and a handler.
 */
package com.evteren.phoneepg.model;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

public class TitleRight {

    public Context context;
    public View loadingBar;
    public TextView loadingTv;
    public Handler mHandler;
}
