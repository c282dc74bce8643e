/*
 * Maps each program's whole channel id to a local channel number on the TV, caching lookups per
 * signal source. List rows show either that number or a default image. getCidbySource fills the
 * shared ids map and posts LOCAL_ID to a handler, which refreshes the last adapter passed to
 * localChannelId. That handler exists only after localChannelId has run at least once. getCid
 * instead filters a program list down to channels the TV reports.
 */
package com.evteren.phoneepg.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.evteren.phoneepg.db.protocal.CAEProtocol;
import com.evteren.phoneepg.model.LocalIdHolder;
import com.evteren.phoneepg.paser.ProgramDetail;
import com.evteren.phoneepg.util.MsgConstant;
import com.evteren.phoneepg.util.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocalIdStatus {
	private static final String TAG = "LocalIdStatus";
	/**
	 * Maps whole id to local id as text. getCidbySource fills it and localChannelId reads it.
	 */
	public static Map<String, String> ids = new HashMap<String, String>();
	private static BaseAdapter mAdapter ;
	/**
	 * Separate caches exist for source 0 and for sources 1 and 4. A cached "0" counts as a miss
	 * and is fetched again.
	 */
	private static Map<String, String> id_DTV = new HashMap<String, String>();
	private static Map<String, String> id_STB = new HashMap<String, String>();
	private static Handler handler ;

	public static void localChannelId(BaseAdapter adapter,LocalIdHolder hodler){
		mAdapter = adapter;
		String wholeId = hodler.wholeId;
		// A new Handler is created on every bind, tied to the calling thread's looper, replacing
		// the previous one.
		initHandler();
		// The stored text must parse as an int. A local id of 0 shows the default image.
		if(ids.containsKey(wholeId) != false && Integer.valueOf(ids.get(wholeId)) != 0){
			hodler.channelId.setText(ids.get(wholeId));
			hodler.channelId.setVisibility(View.VISIBLE);
			hodler.defaultImage.setVisibility(View.GONE);
		}else{
			hodler.channelId.setVisibility(View.GONE);
			hodler.defaultImage.setVisibility(View.VISIBLE);
		}
	}

	
	public static ArrayList<ProgramDetail> getCid(ArrayList<ProgramDetail> programs){
		ArrayList<ProgramDetail> programT = new ArrayList<ProgramDetail>();
		int source = CAEProtocol.getTVSignalSource();
		SLog.d(TAG, "getCidbySource==>"+source);
		// A negative source yields an empty list.
		if(source >= 0){
		for (int i = 0; i < programs.size(); i++) {
			String wholeId = programs.get(i).getCid() + "";
			String localId = getLocalID(source, wholeId);
			try {
				// Keeps programs whose local id parses to a number greater than 1. Parse failures
				// are skipped by the catch.
				if(Integer.valueOf(localId) > 1){
					programT.add(programs.get(i));
				}
			} catch (Exception e) {
			}
		}
		}
		return programT;
	}
	private static String getLocalID(int source, String wholeId) {
		String localId = "0";
		// Sources other than 0, 1 and 4 return "0" without any lookup.
		if(source == 4 || source == 1){
			if(id_STB.containsKey(wholeId) != false && id_STB.get(wholeId).equals("0") == false){
				localId = id_STB.get(wholeId);
			}else{
				localId = CAEProtocol.getLocalChannelID(source, wholeId);
				id_STB.put(wholeId, localId);
			}
		}else if(source == 0){
			if(id_DTV.containsKey(wholeId) != false && id_DTV.get(wholeId).equals("0") == false){
				localId = id_DTV.get(wholeId);
			}else{
				localId = CAEProtocol.getLocalChannelID(source, wholeId);
				id_DTV.put(wholeId, localId);
			}
		}
		return localId;
	}
	
	/**
	 * Fills ids for every program, then posts LOCAL_ID so the adapter refresh runs on the handler's
	 * thread.
	 */
	public static void getCidbySource(ArrayList<ProgramDetail> programs) {
		int source = CAEProtocol.getTVSignalSource();
		SLog.d(TAG, "getCidbySource= =>"+source);
		for (int i = 0; i < programs.size(); i++) {
			String wholeId = programs.get(i).getCid() + "";
			String localId = getLocalID(source, wholeId);
			ids.put(wholeId, localId);
			SLog.d(TAG, "wholeId==>"+wholeId+"dui ying localId==>"+localId);
		}
		// If no row has been bound yet there is no handler, and the refresh is skipped.
		if (handler != null) {
			handler.sendEmptyMessage(MsgConstant.LOCAL_ID);
		}
	}
	public static void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MsgConstant.LOCAL_ID:
					SLog.d(TAG, "Handler==getCid.size==>"+ids.size());
					mAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		};
	}
}
