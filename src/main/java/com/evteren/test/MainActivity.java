/*
 * Shows up to six channel preview pictures delivered by an OpenLiveEPGForLauncher, putting each
 * into an ImageView picked by its position. onCreate binds the views, registers this activity as
 * the work-event listener, starts the EPG, and logs a local channel ID from a background thread.
 * onDestroy stops the EPG that onCreate started.
 */
package com.evteren.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evteren.lib.L;
import com.evteren.phoneepg.R;
import com.evteren.pip.OnWorkEventListener;
import com.evteren.pip.OpenLiveEPGForLauncher;
import com.evteren.pip.data.ChannelInfo;
import com.evteren.pip.data.ProgramInfo;

import java.util.ArrayList;

public class MainActivity extends Activity implements OnWorkEventListener, View.OnClickListener {
	
	private OpenLiveEPGForLauncher liveEpg;
	private ImageView image01;
	private ImageView image02;
    private ImageView image03;
    private ImageView image04;
    private ImageView image05;
    private ImageView image06;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		L.allow();
		image01 = (ImageView) findViewById(R.id.image01);
		image02 = (ImageView) findViewById(R.id.image02);
		image03 = (ImageView) findViewById(R.id.image03);
		image04 = (ImageView) findViewById(R.id.image04);
		image05 = (ImageView) findViewById(R.id.image05);
		image06 = (ImageView) findViewById(R.id.image06);
		liveEpg = new OpenLiveEPGForLauncher(this);
		liveEpg.setOnWorkEventListener(this);
		liveEpg.start();
		// Query the local channel ID off the UI thread and log it
		new Thread(new Runnable() {
			public void run() {
				// Inside the anonymous Runnable, getClass() returns the Runnable's class, not
				// MainActivity; appending "" turns the returned ID into a string for logging.
				L.e(getClass(), liveEpg.getLocalChannelID(0, "1")+"");
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		liveEpg.stop();
	}

	/**
	 * The loaded channel list is not used here.
	 */
	public void onLoadChannelListFinished(ArrayList<ChannelInfo> channelInfos) {}

	/**
	 * Positions 0 to 5 map to image01 to image06, so position 2 fills image03; other positions and
	 * null bitmaps leave every view unchanged.
	 */
	public void onChannelPictureUpdated(int position, String channelNumber, Bitmap bmp, ProgramInfo currentProgram) {
		if (bmp != null) {
			switch (position) {
				case 0:image01.setImageBitmap(bmp);break;
				case 1:image02.setImageBitmap(bmp);break;
				case 2:image03.setImageBitmap(bmp);break;
				case 3:image04.setImageBitmap(bmp);break;
				case 4:image05.setImageBitmap(bmp);break;
				case 5:image06.setImageBitmap(bmp);break;
			}
		} 
	}

	/**
	 * Clicks are accepted but do nothing.
	 */
	public void onClick(View v) {
	}
}
