/*
 * Sets shared static configuration when an activity starts and wires the common title bar. The
 * configuration covers the TV address from the launching intent, the platform string, a hashed
 * device MAC and the package info, plus a background lookup of the local code. initParmas casts
 * its context to Activity, so it must be given one.
 */
package com.evteren.phoneepg.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evteren.phoneepg.R;
import com.evteren.phoneepg.db.protocal.CAEProtocol;
import com.evteren.phoneepg.db.protocal.LocalCode;
import com.evteren.phoneepg.util.Constant;
import com.evteren.phoneepg.util.MacAddress;
import com.evteren.phoneepg.util.SLog;

public class InitApplication {
	private static final String TAG = "InitApplication";
	public static  void initParmas(Context context){
		// Runs alongside the rest of this method, so Constant.localCode is only set once that
		// thread finishes.
		InitApplication.startInitThread();
		String tvIP = ((Activity) context).getIntent().getStringExtra("address");
		SLog.d(TAG, "tvIP--->" + tvIP);
		// A missing or empty address extra keeps the value already in CAEProtocol.LOCAL_HOST.
		if (tvIP == null || tvIP.length() <= 0) {
			tvIP = CAEProtocol.LOCAL_HOST;
		}
		CAEProtocol.LOCAL_HOST = tvIP;
		Constant.platform = ((Activity)context).getIntent().getStringExtra("platform");
		SLog.d(TAG, "Constant.platform--->" + Constant.platform);
		String md5mac = getDeviceMac(context);
		String mac = new MacAddress().Md5(md5mac, "32");
		// An empty or null hash keeps the previous Constant.MAC.
		if (mac == null || mac.length() <= 0) {
			mac = Constant.MAC;
		}
		Constant.MAC = mac;
		try {
			// If the package lookup fails, Constant.pinfo keeps its previous value.
			Constant.pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			SLog.d(TAG, "Constant.versionName--->" + Constant.pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	private static void startInitThread(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				LocalCode local = CAEProtocol.getLocalCode();
				// Falls back to "0" when no local code is returned or its province text is blank.
				Constant.localCode = (local != null) ? local.getProvince()+"" : "0";
				if (Constant.localCode.trim().length() < 1) {
					Constant.localCode = "0";
				}
			}
		}).start();
	}
	public static void initTitle(final Activity activity,View view,String pager){
		TextView titlePoint = (TextView) view.findViewById(R.id.title_point);
		ImageView yuYue = (ImageView) view.findViewById(R.id.title_right);
		ImageView back = (ImageView) view.findViewById(R.id.image_button_back);
		// Only the first of the three fixed titles makes the right-hand icon visible. Every title
		// text is shown as given.
		if ("\u8282\u76ee\u83dc\u5355".equals(pager)) {
			titlePoint.setText(pager);
			yuYue.setVisibility(View.VISIBLE);
		} else if ("\u6211\u7684\u9884\u7ea6".equals(pager)) {
			titlePoint.setText(pager);
		} else if ("\u8282\u76ee\u8be6\u60c5".equals(pager)) {
			titlePoint.setText(pager);
		}else{
			titlePoint.setText(pager);
		}
		// The back image closes the hosting activity.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public static String getDeviceMac(Context context) {
		String md5mac = null;
		MacAddress macInfo = new MacAddress();
		if (md5mac == null) {
			md5mac = macInfo.getMacAddress(context);
		}
		return md5mac;
	}
	
	
}
