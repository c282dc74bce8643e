/*
 * Refreshes appointments when the title bar's right button is tapped: the button spins with the
 * rotate animation, AppointUtil.getVDAppiont runs on a new thread and reports through the Handler,
 * and the loading bar is shown while the loading text is hidden.
 */
package com.evteren.phoneepg.listener;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evteren.phoneepg.R;
import com.evteren.phoneepg.model.TitleRight;
import com.evteren.phoneepg.ui.AppointUtil;

public class TitleRightClickListener implements android.view.View.OnClickListener {
	private Handler mHandler;
	private View loadingBar;
	private Context context;
	private TextView loadingTv;
	/**
	 * Copies the handler, views and context out of rightInfo; loadingBar and loadingTv may be
	 * null.
	 */
	public TitleRightClickListener(TitleRight rightInfo) {
		mHandler = rightInfo.mHandler;
		loadingBar = rightInfo.loadingBar;
		loadingTv = rightInfo.loadingTv;
		context = rightInfo.context;
	}

	@Override
	public void onClick(View v) {
		Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
		v.startAnimation(rotate);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppointUtil.getVDAppiont(mHandler);
			}
		}).start();
		
		// These views change right after the thread starts, on the click's own thread, before the
		// refresh has finished.
		if (loadingBar != null) {
			loadingBar.setVisibility(View.VISIBLE);
        }
        if (loadingTv != null) {
        	loadingTv.setVisibility(View.INVISIBLE);
        }
	}
}
