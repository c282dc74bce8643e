/*
 * Application object that watches which channel the set is showing and starts AppointServer.
 * onCreate starts run() on its own thread. Every 1.4 seconds, while mSearchFlag is true and
 * CAEProtocol.LOCAL_HOST is non-blank, run() reads the current channel and posts CHANNEL_CHANGE to
 * the registered program-menu handler when it changes. mCurChannelID is shared between that thread
 * and callers of setCurrentChannelID and getCurrentChannelID. onTerminate clears the flag to end
 * the loop.
 */
package com.evteren.phoneepg;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.evteren.phoneepg.db.protocal.CAEProtocol;
import com.evteren.phoneepg.util.MsgConstant;

public class EpgApplication extends Application implements Runnable {

	private boolean mSearchFlag = false;
	private int mPreChannelID = -1;
	private int mCurChannelID = -1;
	private Handler mProgramMenuHandler = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mSearchFlag = true;
		new Thread(this).start();
		
		Context ctx = getApplicationContext();
		Intent service = new Intent(ctx, AppointServer.class);
		ctx.startService(service);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		mSearchFlag = false;
	}
	
	public void setCurrentChannelID(int wcid){
		mCurChannelID = wcid;
	}
	
	public int getCurrentChannelID(){
		return mCurChannelID;
	}
	
	public void setProgramMenuHandler(Handler handler){
		mProgramMenuHandler = handler;
	}

	@Override
	public void run() {
		while(mSearchFlag){
			String addr = CAEProtocol.LOCAL_HOST;
			if(addr!=null && addr.trim().length()>0){
				// Example: a previous 12 and a reported 15 send the message. A reported 0 or -1 is
				// stored but not announced, and with no handler set nothing is sent.
				mPreChannelID = mCurChannelID;
				mCurChannelID = CAEProtocol.getCurrentChannel();
				if(mPreChannelID!=mCurChannelID && mCurChannelID>0
					&& mProgramMenuHandler!=null){
					mProgramMenuHandler.sendEmptyMessage(MsgConstant.CHANNEL_CHANGE);
				}
			}
			try {
				Thread.sleep(1400);
			} catch (InterruptedException e) {}
		}
		
	}

}
