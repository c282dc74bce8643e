/*
 * Behaviorless holder pairing an id string with a text view and an image view.
 */
package com.evteren.phoneepg.model;

import android.widget.ImageView;
import android.widget.TextView;

public class LocalIdHolder {

    public String wholeId;
    public TextView channelId;
    public ImageView defaultImage;
}
