/*
 * Downloads the update APK for an UpdateInfo into the app's data directory behind a percentage
 * dialog, then hands the saved file to the system package installer. AsyncTask fixes the order:
 * onPreExecute builds the dialog on the UI thread, doInBackground streams the HTTP body to disk
 * and publishes percentages, onProgressUpdate moves the bar, and onPostExecute closes the dialog
 * and installs only when the background step returned the path.
 */
package com.evteren.phoneepg.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.evteren.phoneepg.util.Constant;
import com.evteren.phoneepg.util.SLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/***
 * 下载Apk客户端
 */
public class DownloadTask extends AsyncTask<Object, Object, Object> {
	private static final String TAG = "DownloadTaskS";
	private Context context;
	private ProgressDialog progressDialog;
	private UpdateInfo updateInfo;
	String apkUrl;

	public DownloadTask(Context context, UpdateInfo updateInfo) {
		super();
		this.context = context;
		this.updateInfo = updateInfo;
		// The parent of getFilesDir() is the app's data directory; the file name is fixed, so
		// every run writes over the previous download.
		apkUrl = context.getFilesDir().getParent() + "/phoneEpg_test.apk";

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		// Not cancelable, so the dialog stays until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected Object doInBackground(Object... params) {
		String downUrl = Constant.downLoadUrl;

		SLog.d(TAG, downUrl + "");
		// Constant.pinfo and updateInfo are dereferenced here, before the try block, so they must
		// be set before execute(); the added parameters begin with '&', extending a query string
		// in downLoadUrl.
		downUrl += "&id=" + updateInfo.getId() + "&download=1&package="
				+ Constant.pinfo.packageName + "&versionCode="
				+ Constant.pinfo.versionCode + "&versionName="
				+ Constant.pinfo.versionName;

		URL url;
		try {
			url = new URL(downUrl);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(6 * 1000);

			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				SLog.d(TAG,
						"checkVersion---------conn.getContentLength()=="
								+ conn.getContentLength());
				SLog.d(TAG,
						"checkVersion---------conn.getHeaderField()=="
								+ conn.getHeaderField("Content-Length"));
				String totalStr = conn.getHeaderField("Content-Length");
				// A missing or empty Content-Length falls back to a fixed total so a percentage
				// can still be computed; a non-numeric value makes parseInt throw, which the last
				// catch turns into a null result.
				if (null == totalStr || "".equals(totalStr)) {
					totalStr = "700000";
				}

				int total = Integer.parseInt(totalStr);
				SLog.d(TAG, "checkVersion---------total==" + total);
				File file = new File(apkUrl);
				SLog.d(TAG, "checkVersion---------apkUrl==" + apkUrl);
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream outStream = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int count = 0;
				while (true) {
					int len = is.read(buffer);
					if (len == -1) {
						break;
					}
					outStream.write(buffer, 0, len);
					count += len;
					// Multiplying by 100L keeps the product in long so it cannot overflow int on
					// large files; e.g. 350000 bytes read of 700000 gives 35000000 / 700000 = 50.
					int progress = (int) (count * 100L / total);
					publishProgress(progress);
				}
				outStream.close();
				is.close();
				// Only a finished download reaches the installer.
				return apkUrl;
			}

		} catch (MalformedURLException e) {
			SLog.e(TAG, "e.getMessage() : " + e.getMessage());
		} catch (IOException e) {
			SLog.e(TAG, "e.getMessage() : " + e.getMessage());
		} catch (Exception e) {
			SLog.e(TAG, "e.getMessage() : " + e.getMessage());
		}

		// Non-200 responses and every caught exception end here; null makes onPostExecute skip
		// installation.
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		progressDialog.setProgress((Integer) values[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		if (result == null) {
			return;
		}
		String cmd;
		try {
			cmd = "adb shell su";
			// An IOException from either command is only printed; installation is still attempted.
			Runtime.getRuntime().exec(cmd);
			cmd = "chmod 644 " + apkUrl;
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}

		SLog.d(TAG, "checkVersion---------update---------开始安装");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the stored Context may not be an Activity, and starting an activity from
		// a non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SLog.d(TAG, "checkVersion---------update==" + apkUrl);

		intent.setDataAndType(Uri.fromFile(new File(apkUrl)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

}
