/*
 * Background service that reminds the user of a booked program. onStart launches a thread that
 * runs every 35 seconds while isRunning holds. On each pass it asks DbSQLiter for an appointment,
 * passes any it finds to AppointUtil.refreshAppoint and posts APPOINT_REMIND to mHandler, which
 * shows a toast naming the program on the main thread. onCreate sets the flag and builds the
 * handler before onStart can use them, and onDestroy clears the flag. The appoint field is shared:
 * the loop thread writes it and the handler reads it.
 */
package com.evteren.phoneepg;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.evteren.phoneepg.appointment.AppointmentChannelInfo;
import com.evteren.phoneepg.db.DbSQLiter;
import com.evteren.phoneepg.ui.AppointUtil;
import com.evteren.phoneepg.util.MsgConstant;
import com.evteren.phoneepg.util.SLog;

public class AppointServer extends Service {

	protected static final String TAG = "AppointServer";
	/**
	 * Volatile so the loop thread sees the false that onDestroy writes on the main thread.
	 */
	private volatile boolean isRunning;
	private Handler mHandler;
	private AppointmentChannelInfo appoint;

	public void onCreate() {
		super.onCreate();
		isRunning = true;
		initHandler();
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == MsgConstant.APPOINT_REMIND) {
					// The name is read from appoint when the message is handled, so a value the
					// loop wrote after posting can appear instead.
					Toast.makeText(
							getApplicationContext(),
							"您预约的" + appoint.getProgramName() + "要播放了",
							Toast.LENGTH_LONG).show();
				}
			}
		};

	}

	@Override
	public void onDestroy() {
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("onStart");
		new Thread() {
			public void run() {
				// Once onDestroy clears the flag, the loop exits after its current sleep, within
				// 35 seconds.
				while (isRunning) {
					DbSQLiter dbdata = new DbSQLiter();
					dbdata.getInstance(getApplicationContext());
					appoint = dbdata.findAppoint();
					if (appoint != null) {
						SLog.d(TAG, "getProgramName==>"
								+ appoint.getProgramName() + "getChannelName"
								+ "==>" + appoint.getChannelName());
						AppointUtil.refreshAppoint(getApplicationContext(),
								appoint);
						mHandler.sendEmptyMessage(MsgConstant.APPOINT_REMIND);
					}
					try {
						// 1000 * 35 = 35,000 ms, so there is at most one lookup and one reminder
						// per 35 seconds.
						Thread.sleep(1000 * 35);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}.start();

	}

}
