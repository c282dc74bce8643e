/*
 * Logs its creation and calls finish inside onCreate, so it closes at once.
 */
package com.evteren.phoneepg;

import android.app.Activity;
import android.os.Bundle;

import com.evteren.phoneepg.util.SLog;

public class OperationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SLog.d("sun", "OperationActivity==");
		finish();
	}
}
