/*
 * Checks for an app update off the UI thread and, if the server marks a download as available,
 * asks the user whether to update and starts DownloadTask on confirmation. checkUpDateInfo saves
 * the context in a static field that the handler later uses to build the dialog, so the worker
 * thread never touches the UI.
 */
package com.evteren.phoneepg.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.evteren.phoneepg.R;
import com.evteren.phoneepg.db.network.EPGWeb;
import com.evteren.phoneepg.util.MsgConstant;

public class UpDateUtil {
	private static Context context;
	/**
	 * Created during class initialisation, so it binds to the Looper of the thread that first uses
	 * UpDateUtil; that must be the UI thread for the dialog to show.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MsgConstant.UPDATE_APP_TRUE) {
				updateAPKDialogShow(msg);
			}
		}
	};

	private static void updateAPKDialogShow(Message msg) {
		final UpdateInfo updateInfo = (UpdateInfo) msg.obj;
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		String title = context.getString(R.string.app_name) + " "
				+ context.getString(R.string.find_apk);
		dialog.setTitle(title);
		String apkDes = updateInfo.getDesc();
		dialog.setMessage(apkDes);
		dialog.setCancelable(false);
		dialog.setPositiveButton(context.getString(R.string.update), new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 更新app
				DownloadTask down = new DownloadTask(context, updateInfo);
				down.execute();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(context.getString(R.string.not_update),
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消下载更新
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	public static void checkUpDateInfo(final Context context) {
		UpDateUtil.context = context;
		new Thread(new Runnable() {

			@Override
			public void run() {
				UpdateInfo updateInfo = EPGWeb.getUpdateInfo(context);
				// Only an isDown of exactly "true" leads to a prompt; null info or any other value
				// ends silently.
				if (updateInfo != null && updateInfo.getIsDown() != null && updateInfo.getIsDown().equals("true")) {
					Message msg = Message.obtain();
					msg.obj = updateInfo;
					msg.what = MsgConstant.UPDATE_APP_TRUE;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

}
