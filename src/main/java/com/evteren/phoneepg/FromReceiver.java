/*
 * Applies settings pushed by two broadcasts. com.topx.devonline stores the ip extra as
 * CAEProtocol.LOCAL_HOST, which lets EpgApplication's channel polling run. com.topx.changechannel2
 * prepares YuyueOperate with noShowToast, stores the address and platform extras, and then
 * switches to the countryCid channel.
 */
package com.evteren.phoneepg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evteren.phoneepg.db.protocal.CAEProtocol;
import com.evteren.phoneepg.ui.YuyueOperate;
import com.evteren.phoneepg.util.Constant;
import com.evteren.phoneepg.util.SLog;

public class FromReceiver extends BroadcastReceiver {
	private static final String TAG = "FromReceiver";

	public FromReceiver() {
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		SLog.d(TAG, "receive=====" + intent.getAction());
		if ("com.topx.devonline".equals(intent.getAction())){
			CAEProtocol.LOCAL_HOST = intent.getStringExtra("ip");
		}else if ("com.topx.changechannel2".equals(intent
				.getAction())) {
			String cid = intent.getStringExtra("countryCid");
			String noShowToast = intent.getStringExtra("noShowToast");
			YuyueOperate.initHandler(noShowToast, context);
			CAEProtocol.LOCAL_HOST = intent.getStringExtra("address");
			Constant.platform = intent.getStringExtra("platform");
			SLog.d(TAG,"Constant.platform--->"+Constant.platform);
			// Integer.parseInt throws NumberFormatException when countryCid is missing or not a
			// number. By then the host and platform have already been stored.
			int icid = Integer.parseInt(cid);
			YuyueOperate.changeChannel(icid);
		}
	
	}

}
