/*
 * Supplies a launcher with a short list of live TV channels and keeps sending it a picture and
 * program name for each one. start() runs the setup on a background thread. It reads the device
 * MAC and location over a local socket command, loads a JSON config file, builds recommended,
 * custom and top channel lists, and resolves the live service URL. combChannelList merges and
 * trims those lists and posts the result to the Handler. handleMessage passes it to the listener
 * and creates the PictureTimerTask, whose updates come back through the same Handler. If no top
 * list arrives, run() retries every 30 seconds on its own thread while the service is working.
 */
package com.evteren.pip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.evteren.lib.L;
import com.evteren.lib.cae.Data;
import com.evteren.lib.cae.Result;
import com.evteren.lib.cae.Sender;
import com.evteren.lib.net.SocketConnector;
import com.evteren.phoneepg.appointment.CaeCommand;
import com.evteren.phoneepg.db.network.WebData;
import com.evteren.pip.data.ChannelInfo;
import com.evteren.pip.data.PosterInfo;
import com.evteren.pip.data.ProgramInfo;
import com.evteren.pip.others.CommandConstants;
import com.evteren.pip.others.EPGNet;
import com.evteren.pip.others.Program;
import com.evteren.pip.others.ProgramManager;
import com.evteren.pip.others.ProgramState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 直播节目单服务，给Launcher使用
 * 
 */
public final class OpenLiveEPGForLauncher implements Handler.Callback,
		OnWorkEventListener, Runnable {

	private Context mContext = null;
	/**
	 * Built in the constructor with this as its callback, so both message kinds end up in
	 * handleMessage on the constructing thread's Looper.
	 */
	private Handler mHandler = null;

	/**
	 * Set in start() and checked by setOnWorkEventListener; it is also the loop condition of the
	 * top-list retry thread in run().
	 */
	private Boolean mIsWorking = false;

	/**
	 * Seconds between timer runs; handleMessage multiplies it by 1000 when scheduling.
	 */
	private int mIntervalPicture = 2;
	/**
	 * Defaults to this, whose callbacks are empty, so events are dropped until a real listener is
	 * set.
	 */
	private OnWorkEventListener mListener = this;
	private boolean mOrder = false;
	private int mUserID = 0;
	/**
	 * mType, mIndex and mUserID go into the top-list request; mCount caps how many merged channels
	 * are kept.
	 */
	private int mType = 1;
	private int mIndex = 1;
	private int mCount = 6;
	/**
	 * Replaced by the lowercased MAC text from initFromCAE's reply, then used in each HTTP request
	 * URL.
	 */
	private String mMAC = "md5mac";
	/**
	 * Location code from the same reply, sent as locid when the live URL is resolved.
	 */
	private String mLOC = "0";
	private String mCIPURL = "http://ci.example/ci_service";
	private String mLIVURL = "http://epg.example/liveEpg/pipservlet";
	private String mLIVSVR = "7000";
	/**
	 * Comma-separated channel IDs. initConfig turns them into the keys of mDEFLSTMAP, and the
	 * custom and top lists keep only channels whose ID is a key. The map values are always 0; only
	 * key membership matters.
	 */
	private String mDEFLST = "1,3,4,5,6,7,8,9,10,11,12,13,14,15,16,18,31,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55,56,57,58,59,60,70,81,592,1775";
	private HashMap<String, Integer> mDEFLSTMAP = new HashMap<String, Integer>();

	// 默认频道配置
	private ChannelInfo[] mConfigChannelList = {
			new ChannelInfo("1", "CCTV-1"), new ChannelInfo("6", "CCTV-5"),
			new ChannelInfo("46", "湖南卫视"), new ChannelInfo("44", "江苏卫视"),
			new ChannelInfo("43", "浙江卫视"), new ChannelInfo("81", "东方卫视") };
	// 错误信息
	private ProgramInfo mEPGULK = new ProgramInfo("", "网络断开");
	/**
	 * These error entries, together with mEPGULK, are handed to PictureTimerTask when it is
	 * created.
	 */
	private ProgramInfo mEPGCOT = new ProgramInfo("", "连接超时");
	private ProgramInfo mEPGROT = new ProgramInfo("", "读取超时");

	/**
	 * Platform code sent in the live URL request. A non-blank mPLATFORM_CUSTOM takes priority over
	 * the config file's PLATFORM.
	 */
	private String mPLATFORM = "MS6A818C";
	private String mPLATFORM_CUSTOM = null;

	/**
	 * The same list object is posted to the listener and given to PictureTimerTask.
	 * combChannelList refills it under its own lock instead of replacing it.
	 */
	private ArrayList<ChannelInfo> mChannelList = new ArrayList<ChannelInfo>();
	private Timer mTimerPicture = null;
	private PictureTimerTask mPictureTimerTask = null;
	private ArrayList<ChannelInfo> mRecList = new ArrayList<ChannelInfo>();
	private ArrayList<ChannelInfo> mCusList = new ArrayList<ChannelInfo>();
	private ArrayList<ChannelInfo> mTopList = new ArrayList<ChannelInfo>();
	/**
	 * Non-null while a retry thread is running, so initChannelList starts at most one at a time.
	 */
	private Thread mThreadRetryTop = null;

	/**
	 * The obj of each message is an Object[]: here it holds only the channel list.
	 */
	static final int MSG_CHANNEL_LIST = 0;
	/**
	 * handleMessage reads the obj as index, channel ID, Bitmap or null, and ProgramInfo or null.
	 */
	static final int MSG_PICTURE_UPDATED = 1;

	public OpenLiveEPGForLauncher(Context context) {
		mContext = context;
		mHandler = new Handler(this);
		L.allow();
	}

	/**
	 * 设置获取频道节目海报图片的间隔
	 * 
	 * @param interval
	 *            时间间隔，默认为2秒，大于2秒有效
	 */
	public void setIntervalPicture(int interval) {
		// Only values above 2 replace the period; for example, 5 gives a 5000 ms timer period,
		// while 1 leaves it at 2.
		if (interval > 2)
			mIntervalPicture = interval;
	}

	/**
	 * 设置事件监听器
	 * 
	 * @param listener
	 *            监听器，为null时忽略。
	 */
	public synchronized void setOnWorkEventListener(OnWorkEventListener listener) {
		// The listener is fixed once start() has set mIsWorking, and null never replaces it.
		if (mIsWorking)
			return;
		if (listener != null)
			mListener = listener;
	}

	/**
	 * @param uid
	 *            用户ID，0为游客ID
	 * @param type
	 *            类型，0、1或2
	 * @param index
	 *            开始索引
	 * @param count
	 *            读取总数
	 */
	public void setParameters(int uid, int type, int index, int count) {
		// An out-of-range argument leaves the earlier value in place; for example, type 3 keeps
		// mType at 1.
		if (uid >= 0)
			mUserID = uid;
		if (type == 0 || type == 1 || type == 2)
			mType = type;
		if (index > 0)
			mIndex = index;
		if (count > 0)
			mCount = count;
	}

	/**
	 * @param order
	 *            True:将按照频道列表的顺序来获取各频道的信号和节目名称
	 */
	public void setOrder(boolean order) {
		mOrder = order;
	}

	/**
	 * 设置客户定制的机型编号
	 * 
	 * @param plat
	 */
	public void setCustomPlatform(String plat) {
		// Read only in initConfig, so it must be set before start() to take effect.
		mPLATFORM_CUSTOM = plat;
	}

	/**
	 * 开始服务，如果在运行中直接返回
	 */
	public void start() {
		// The check and the set happen under one lock, so two concurrent start() calls launch at
		// most one setup thread.
		synchronized (mIsWorking) {
			if (mIsWorking)
				return;
			mIsWorking = true;
		}
		// Socket and HTTP work happen on this thread, not the caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// MAC and location must be known first, because every later URL includes them.
				initFromCAE();
				// The config has to load before the channel lists: it provides the base URL and
				// the DEF_LST filter that initCusChannelList and initTopChannelList apply.
				initConfig();
				// On the first start the fetched lists are still empty, so this early call posts
				// just the configured default channels while the network lists load.
				combChannelList();
				initChannelList();
				// Runs after the channel list is posted, so it only changes mLIVURL and mLIVSVR
				// for code that reads them later.
				initLiveUrl();
			}
		}).start();
	}

	/**
	 * 停止服务，清除所有缓存数据
	 */
	public void stop() {

		// Held true while the fields reset, so start() returns early until the final line clears
		// it.
		mIsWorking = true;

		synchronized (mListener) {
			// Later events go to the empty callbacks of this object.
			mListener = this;
		}
		// Because the task is nulled, the next channel-list message builds a new task and Timer.
		if (mPictureTimerTask != null) {
			mPictureTimerTask.stop();
			mPictureTimerTask = null;
		}
		if (mTimerPicture != null) {
			mTimerPicture.cancel();
			mTimerPicture = null;
		}

		// A fresh list, so holders of the old list keep it unchanged. mPLATFORM_CUSTOM and the
		// fetched rec/cus/top lists are not reset here.
		mChannelList = new ArrayList<ChannelInfo>();
		mIntervalPicture = 2;
		mOrder = false;
		mUserID = 0;
		mType = 1;
		mIndex = 1;
		mCount = 6;
		mMAC = "md5mac";
		mLOC = "0";
		mCIPURL = "http://ci.example/ci_service";
		mLIVURL = "http://epg.example/liveEpg/pipservlet";
		mLIVSVR = "7000";
		mDEFLST = "1,3,4,5,6,7,8,9,10,11,12,13,14,15,16,18,31,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55,56,57,58,59,60,70,81,592,1775";
		mDEFLSTMAP.clear();
		mConfigChannelList = new ChannelInfo[] {
				new ChannelInfo("1", "CCTV-1"), new ChannelInfo("6", "CCTV-5"),
				new ChannelInfo("46", "湖南卫视"),
				new ChannelInfo("44", "江苏卫视"),
				new ChannelInfo("43", "浙江卫视"), new ChannelInfo("81", "东方卫视") };
		mEPGULK = new ProgramInfo("", "网络断开");
		mEPGCOT = new ProgramInfo("", "连接超时");
		mEPGROT = new ProgramInfo("", "读取超时");
		mPLATFORM = "MS6A818C";
		mIsWorking = false;
	}

	/**
	 * 暂停获取画面服务
	 */
	public void pause() {
		// pause, resume and setSingleUpdate do nothing until the first channel-list message has
		// created the task.
		if (mPictureTimerTask != null)
			mPictureTimerTask.pause();
	}

	/**
	 * 继续获取画面服务
	 */
	public void resume() {
		if (mPictureTimerTask != null)
			mPictureTimerTask.resume();
	}

	/**
	 * 设置只需要进行获取画面的频道索引
	 * 
	 * @param index
	 *            索引
	 */
	public synchronized void setSingleUpdate(int index) {
		if (mPictureTimerTask != null)
			mPictureTimerTask.setSingleUpdate(index);
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Both message kinds carry an Object[] payload.
		Object[] params = (Object[]) msg.obj;

		switch (msg.what) {
		case MSG_CHANNEL_LIST:
			ArrayList<ChannelInfo> list = (ArrayList<ChannelInfo>) params[0];
			mListener.onLoadChannelListFinished(list);
			// Only the first list creates the task and Timer; later lists, such as the one from
			// the retry thread, just call prepare() on the existing task.
			if (mPictureTimerTask == null) {
				// Bundled asset logos are shown before the first timed update. A logo that fails
				// to open or decode is skipped without stopping the rest. The logos are taken from
				// a copy, since combChannelList refills the list under its lock on another thread.
				ArrayList<ChannelInfo> logos;
				synchronized (list) {
					logos = new ArrayList<ChannelInfo>(list);
				}
				for (int i = 0; i < logos.size(); i++) {
					ChannelInfo ch = logos.get(i);
					// A null name means no bundled logo, so nothing is sent for that index.
					String id = ChannelMap.getLogo(ch.getChannelID());
					if (id != null) {
						try {
							InputStream logo = mContext.getAssets().open(id);
							Bitmap pic = BitmapFactory.decodeStream(logo);
							logo.close();
							// The index i matches the channel's position in the posted list.
							if (mListener != null)
								mListener.onChannelPictureUpdated(i,
										ch.getChannelID(), pic, null);
						} catch (java.lang.OutOfMemoryError e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Given the shared mChannelList itself, so later refills by combChannelList reach
				// the task.
				mPictureTimerTask = new PictureTimerTask(mHandler,
						(ArrayList<ChannelInfo>) params[0], mOrder, mLIVURL,
						mLIVSVR, mMAC, mLOC, mCIPURL, mEPGULK, mEPGCOT,
						mEPGROT);
				mPictureTimerTask.prepare();
				mTimerPicture = new Timer();
				// Delay 0 runs the first update at once, then every mIntervalPicture seconds; the
				// default of 2 gives 2000 ms.
				mTimerPicture.schedule(mPictureTimerTask, 0,
						mIntervalPicture * 1000);
			} else {
				mPictureTimerTask.prepare();
			}
			break;
		case MSG_PICTURE_UPDATED:
			mListener.onChannelPictureUpdated((Integer) params[0],
					(String) params[1], params[2] == null ? null
							: (Bitmap) params[2],
					params[3] == null ? null : (ProgramInfo) params[3]);
			break;
		}

		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	/**
	 * This empty listener and the one below are the defaults used when no listener is set.
	 */
	@Override
	public void onLoadChannelListFinished(ArrayList<ChannelInfo> list) {
	}

	@Override
	public void onChannelPictureUpdated(int index, String cid, Bitmap pic,
			ProgramInfo info) {
	}

	/**
	 * Sends 32 empty bytes. A reply whose return code is a multiple of 100 holds a 32-byte MAC,
	 * another 32 bytes, three integers and then the location. Any exception is swallowed, so the
	 * defaults stay.
	 */
	private void initFromCAE() {

		Sender.send(Sender.HOST_7204, new Data(40062, 40063),
				new Sender.OnSendingListener() {

					@Override
					public void onReceive(SocketConnector conn) {
						try {
							conn.skipHeader();
							int returnCode = conn.readInteger();
							if (returnCode % 100 == 0) {
								mMAC = new String(conn.skip(32)).toLowerCase();
								conn.skip(32);
								conn.readInteger();
								conn.readInteger();
								conn.readInteger();
								mLOC = String.valueOf(conn.readInteger());
							}
						} catch (Exception ex) {
						}
					}

					@Override
					public void onPrepare(SocketConnector conn, Data data) {
						data.addEmptyArray(32);
					}
				});
	}

	private void initConfig() {
		// Default file path, used unless the socket reply supplies another.
		final Result result = new Result();
		result.Data = "/tvcustomer/Haier_CAE/libvdc_live_epg_default";
		Sender.send(Sender.HOST_7888, new Data(6070, 6071),
				new Sender.OnSendingListener() {

					@Override
					public void onReceive(SocketConnector conn) {
						conn.skipHeader();
						try {
							conn.readInteger();
							conn.readInteger();
							conn.readInteger();
							// The length seems to count the two 4-byte integers that follow it, so
							// len - 8 bytes remain for the path; for example, a length of 60 reads
							// 52 bytes.
							int len = conn.readInteger();
							int returnCode = conn.readInteger();
							if (returnCode % 100 == 0) {
								conn.readInteger();
								result.Data = new String(conn.skip(len - 8));
							}
						} catch (Exception ex) {
						}
					}

					@Override
					public void onPrepare(SocketConnector conn, Data data) {
						conn.setReadingTimeout(3);
						data.addInteger(0);
						data.addInteger(0);
						data.addString("libvdc_live_epg_default", 64);
					}
				});
		File file = new File((String) result.Data);
		FileInputStream ins = null;
		try {
			ins = new FileInputStream(file);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = ins.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			// Keys are read in order, and getString/getJSONObject throw on an absent key. The
			// catch then stops there, leaving that field and all later ones at their earlier
			// values.
			JSONObject config = new JSONObject(new String(output
					.toByteArray()));
			mCIPURL = config.getString("CIP_URL");
			mLIVURL = config.getString("LIV_URL");
			mLIVSVR = config.getString("LIV_SVR");
			mDEFLST = config.getString("DEF_LST");
			JSONArray list = config.getJSONArray("DEF_CHS");
			// An empty DEF_CHS array leaves the current default channels as they are.
			if (list != null && list.length() > 0) {
				mConfigChannelList = new ChannelInfo[list.length()];
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					mConfigChannelList[i] = new ChannelInfo(item
							.getString("CID"), item.getString("CNAME"));
				}
			}
			JSONObject EPG_ULK = config.getJSONObject("EPG_ULK");
			mEPGULK = new ProgramInfo("", EPG_ULK.getString("PNAME"));
			JSONObject EPG_COT = config.getJSONObject("EPG_COT");
			mEPGCOT = new ProgramInfo("", EPG_COT.getString("PNAME"));
			JSONObject EPG_ROT = config.getJSONObject("EPG_ROT");
			mEPGROT = new ProgramInfo("", EPG_ROT.getString("PNAME"));
			if (mPLATFORM_CUSTOM != null
					&& mPLATFORM_CUSTOM.trim().length() > 0) {
				mPLATFORM = mPLATFORM_CUSTOM;
			} else {
				mPLATFORM = config.getString("PLATFORM");
			}
		} catch (Exception ex) {
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
				}
			}
		}
		// Only IDs named in DEF_LST enter the map: the file's list, or the built-in mDEFLST when
		// the file cannot be read or lacks a key before DEF_LST.
		mDEFLSTMAP.clear();
		// For example, "1,3,4" gives keys "1", "3" and "4".
		String[] chs = mDEFLST.split(",");
		if (chs != null && chs.length > 0) {
			for (int i = 0; i < chs.length; i++) {
				mDEFLSTMAP.put(chs[i], 0);
			}
		}
	}

	/**
	 * Loads the recommended, custom and top lists in that order, then posts the merged result. A
	 * failed top list starts the retry thread unless one is already running.
	 */
	private void initChannelList() {
		initRecChannelList();
		initCusChannelList();
		if (!initTopChannelList()) {
			if (mThreadRetryTop == null) {
				mThreadRetryTop = new Thread(this);
				mThreadRetryTop.start();
			}
		}
		combChannelList();
	}

	private void initRecChannelList() {
		mRecList.clear();
		String recUrl = String
				.format("%s?serviceno=6110&serviceauth=SERVICE_AUTH_CI&devmac=%s&sid=123456&devtype=devtype&recommendflag=1",
						mCIPURL, mMAC);
		// Up to two attempts, each with a new client and 3000 ms connect and read timeouts.
		// Clearing at the start of each attempt drops entries from a failed parse, and the loop
		// stops at the first non-empty result.
		for (int reTryRead = 0; reTryRead < 2; reTryRead++) {
			mRecList.clear();
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpGet request = new HttpGet(recUrl);
				HttpParams params = request.getParams();
				HttpConnectionParams.setConnectionTimeout(params, 3000);
				HttpConnectionParams.setSoTimeout(params, 3000);
				request.setParams(params);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(response.getEntity().getContent(), "UTF-8");
					int type = parser.getEventType();
					ChannelInfo ch = null;
					while (type != XmlPullParser.END_DOCUMENT) {
						String name = parser.getName();
						switch (type) {
						// A Channel start tag begins an entry, its channelID and channelName
						// children fill it, and the Channel end tag adds it. Recommended channels
						// are not filtered by DEF_LST.
						case XmlPullParser.START_TAG:
							if (name.equals("Channel")) {
								ch = new ChannelInfo();
							} else if (name.equals("channelID")) {
								ch.setChannelID(parser.nextText());
							} else if (name.equals("channelName")) {
								ch.setChannelName(parser.nextText());
							}
							break;
						case XmlPullParser.END_TAG:
							if (name.equals("Channel")) {
								mRecList.add(ch);
							}
							break;
						}
						type = parser.next();
					}
				}
			} catch (Exception ex) {
			} finally {
				// Releases the client's connections after each attempt, whether it succeeded or
				// failed.
				client.getConnectionManager().shutdown();
			}
			if (mRecList.size() > 0)
				break;
		}
	}

	/**
	 * Same request and parsing as initRecChannelList, but with recommendflag=2. An entry is kept
	 * only if its ID is in mDEFLSTMAP.
	 */
	private void initCusChannelList() {
		mCusList.clear();
		String cusUrl = String
				.format("%s?serviceno=6110&serviceauth=SERVICE_AUTH_CI&devmac=%s&sid=123456&devtype=devtype&recommendflag=2",
						mCIPURL, mMAC);
		for (int reTryRead = 0; reTryRead < 2; reTryRead++) {
			mCusList.clear();
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpGet request = new HttpGet(cusUrl);
				HttpParams params = request.getParams();
				HttpConnectionParams.setConnectionTimeout(params, 3000);
				HttpConnectionParams.setSoTimeout(params, 3000);
				request.setParams(params);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(response.getEntity().getContent(), "UTF-8");
					int type = parser.getEventType();
					ChannelInfo ch = null;
					while (type != XmlPullParser.END_DOCUMENT) {
						String name = parser.getName();
						switch (type) {
						case XmlPullParser.START_TAG:
							if (name.equals("Channel")) {
								ch = new ChannelInfo();
							} else if (name.equals("channelID")) {
								ch.setChannelID(parser.nextText());
							} else if (name.equals("channelName")) {
								ch.setChannelName(parser.nextText());
							}
							break;
						case XmlPullParser.END_TAG:
							if (name.equals("Channel")) {
								if (mDEFLSTMAP.containsKey(ch.getChannelID()))
									mCusList.add(ch);
							}
							break;
						}
						type = parser.next();
					}
				}
			} catch (Exception ex) {
			} finally {
				client.getConnectionManager().shutdown();
			}
			if (mCusList.size() > 0)
				break;
		}
	}

	/**
	 * The request sends type, 1000, start index, user ID and 32 empty bytes. Each reply entry has
	 * a short channel ID, a 64-byte name and two integers, and only IDs in mDEFLSTMAP are kept.
	 * Returns whether any entry was kept.
	 */
	private boolean initTopChannelList() {
		mTopList.clear();
		Sender.send(Sender.HOST_7204, new Data(40160, 40161),
				new Sender.OnSendingListener() {

					@Override
					public void onReceive(SocketConnector conn) {
						try {
							conn.skipHeader();
							int returnCode = conn.readInteger();
							if (returnCode % 100 == 0) {
								int count = conn.readInteger();
								for (int i = 0; i < count; i++) {
									ChannelInfo ch = new ChannelInfo();
									ch.setChannelID(String.valueOf(conn
											.readShort()));
									ch.setChannelName(conn.readString(64));
									conn.readInteger();
									conn.readInteger();
									if (mDEFLSTMAP
											.containsKey(ch.getChannelID()))
										mTopList.add(ch);
								}
							}
						} catch (Exception ex) {
						}
					}

					@Override
					public void onPrepare(SocketConnector conn, Data data) {
						conn.setReadingTimeout(3);
						data.addInteger(mType);
						data.addInteger(1000);
						data.addInteger(mIndex);
						data.addInteger(mUserID);
						data.addEmptyArray(32);
					}
				});
		return mTopList.size() > 0;
	}

	/**
	 * Merges in priority order: recommended, custom, top, then the configured defaults. For each
	 * ID only the first occurrence counts. Example: rec [1,6], cus [6,46], empty top and the six
	 * defaults give 1,6,46,44,43,81, and a limit of mCount=6 keeps all six.
	 */
	private void combChannelList() {
		HashMap<String, ChannelInfo> tmpMap = new HashMap<String, ChannelInfo>();
		ArrayList<ChannelInfo> list = new ArrayList<ChannelInfo>();
		if (mRecList != null && mRecList.size() > 0) {
			for (int i = 0; i < mRecList.size(); i++) {
				ChannelInfo ch = mRecList.get(i);
				if (!tmpMap.containsKey(ch.getChannelID())) {
					list.add(ch);
					tmpMap.put(ch.getChannelID(), ch);
				}
			}
		}
		if (mCusList != null && mCusList.size() > 0) {
			for (int i = 0; i < mCusList.size(); i++) {
				ChannelInfo ch = mCusList.get(i);
				if (!tmpMap.containsKey(ch.getChannelID())) {
					list.add(ch);
					tmpMap.put(ch.getChannelID(), ch);
				}
			}
		}
		if (mTopList != null && mTopList.size() > 0) {
			for (int i = 0; i < mTopList.size(); i++) {
				ChannelInfo ch = mTopList.get(i);
				if (!tmpMap.containsKey(ch.getChannelID())) {
					list.add(ch);
					tmpMap.put(ch.getChannelID(), ch);
				}
			}
		}
		if (mConfigChannelList != null && mConfigChannelList.length > 0) {
			for (int i = 0; i < mConfigChannelList.length; i++) {
				ChannelInfo ch = mConfigChannelList[i];
				if (!tmpMap.containsKey(ch.getChannelID())) {
					list.add(ch);
					tmpMap.put(ch.getChannelID(), ch);
				}
			}
		}
		int count = mCount;
		// For example, a merged list of 4 channels with mCount 6 keeps 4.
		if (list.size() < mCount)
			count = list.size();
		// An empty merge leaves mChannelList as it was, but the message is still posted below.
		if (count > 0) {
			synchronized (mChannelList) {
				mChannelList.clear();
				for (int i = 0; i < count; i++) {
					mChannelList.add(list.get(i));
				}
			}
		}
		Message msg = new Message();
		msg.what = MSG_CHANNEL_LIST;
		// Posts the shared list object itself, not a copy.
		msg.obj = new Object[] { mChannelList };
		mHandler.sendMessage(msg);
	}

	/**
	 * Asks the service (serviceno 7001) for its URL entries and takes the text of the url tag
	 * whose name attribute is "liveepg", along with its serviceno attribute. The tag name is
	 * matched case-insensitively but the name attribute exactly. The fields change only after a
	 * successful attempt, with at most two attempts.
	 */
	private void initLiveUrl() {
		String url = String
				.format("%s?serviceno=7001&serviceauth=SERVICE_AUTH_TV&sid=123456&devmac=%s&devtype=DC18F0M0200A&platform=%s&locid=%s",
						mCIPURL, mMAC, mPLATFORM, mLOC);
		String livUrl = "";
		String livSvr = "";
		boolean success = false;
		for (int reTryRead = 0; reTryRead < 2; reTryRead++) {
			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 3 * 1000);// 设置连接超时
			client.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 3 * 1000); // 设置读取超时
			try {
				HttpResponse response = client.execute(new HttpGet(url));
				if (response.getStatusLine().getStatusCode() == 200) {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(response.getEntity().getContent(), "UTF-8");
					int type = parser.getEventType();
					while (type != XmlPullParser.END_DOCUMENT) {
						switch (type) {
						case XmlPullParser.START_TAG:
							if (parser.getName().equalsIgnoreCase("url")) {
								String nm = parser.getAttributeValue(null,
										"name");
								String no = parser.getAttributeValue(null,
										"serviceno");
								String tx = parser.nextText();
								if (nm.equals("liveepg")) {
									livUrl = tx;
									livSvr = no;
									success = true;
								}
							}
							break;
						}
						type = parser.next();
					}
				}
			} catch (Exception ex) {
			} finally {
				client.getConnectionManager().shutdown();
			}
			if (success) {
				mLIVURL = livUrl;
				mLIVSVR = livSvr;
				break;
			}
		}
	}

	/**
	 * 获取当前节目的频道ID
	 * 
	 */
	public String getCurrentChannelID() {
		// Returns "0" unless a reply with a return code that is a multiple of 100 supplies the
		// short channel ID.
		final Result result = new Result();
		result.Data = "0";
		Sender.send(Sender.HOST_7204, new Data(40048, 40049),
				new Sender.OnSendingListener() {

					@Override
					public void onReceive(SocketConnector conn) {
						conn.skipHeader();
						try {
							int returnCode = conn.readInteger();
							if (returnCode % 100 == 0) {
								result.Data = String.valueOf(conn.readShort());
							}
						} catch (Exception ex) {
						}
					}

					@Override
					public void onPrepare(SocketConnector conn, Data data) {
						conn.setReadingTimeout(3);
						data.addEmptyArray(32);
					}
				});
		return (String) result.Data;
	}

	/**
	 * 根据频道ID获取节目海报图片，如果当前频道没有直播节目或海报下载失败，将返回默认TV图片；没有节目单时返回null
	 * 
	 * @param cid
	 *            频道ID
	 * @return
	 */
	public PosterInfo getProgramPoster(String cid) {
		// Returns null when the channel has no program list. Otherwise it returns the poster of
		// the first program being shown whose image downloads. Failing that, it returns the
		// bundled TV image, named after the last showing program tried, or with a null name.
		PosterInfo info = null;
		String name = null;
		L.d(getClass(), "开始获取海报图片，频道ID：" + cid);
		ArrayList<Program> programs = EPGNet.getProgramsByCha(cid);
		if (programs == null || programs.size() == 0) {
			return info;
		}
		L.d(getClass(), "循环查找当前播放的节目");
		for (Program program : programs) {// 查找当前播放的节目
			if (ProgramManager.getProgramState(program).equals(
					ProgramState.isshow)) {
				name = program.getName();
				L.d(getClass(), "开始下载海报图片");
				Bitmap pic = WebData.getPicData(program.getProBigPic());
				if (pic != null) {
					info = new PosterInfo(name, pic);
					return info;
				}
			}
		}
		Bitmap pic = null;
		try {
			InputStream poster = mContext.getAssets().open(
					"com_evteren_lib_image_program_poster_tv.png");
			// If the asset cannot be opened, the poster is still returned, with a null bitmap.
			pic = BitmapFactory.decodeStream(poster);
			poster.close();
		} catch (IOException e) {
		}
		info = new PosterInfo(name, pic);
		return info;
	}

	/**
	 * 切换直播频道
	 * 
	 * @param cid
	 *            频道编号
	 */
	public void changeToProgram(String cid) {
		// Only broadcasts the channel ID in the CID extra; nothing confirms the switch.
		Intent intent = new Intent("com.galdarix.umw.launcher.change");
		intent.putExtra("CID", cid);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 获取本地频道编号
	 * 
	 * @param mode
	 *            模式
	 * @param cid
	 *            频道编号
	 * @return String
	 */
	public String getLocalChannelID(final int mode, final String cid) {
		// Returns "0" unless a reply with a return code that is a multiple of 100 supplies the
		// short local ID, which comes after one skipped integer.
		final Result result = new Result();
		result.Data = "0";
		Sender.send(Sender.HOST_7204, new Data(40084, 40085),
				new Sender.OnSendingListener() {

					@Override
					public void onReceive(SocketConnector conn) {
						conn.skipHeader();
						try {
							int returnCode = conn.readInteger();
							if (returnCode % 100 == 0) {
								conn.readInteger();
								result.Data = String.valueOf(conn.readShort());
							}
						} catch (Exception ex) {
						}
					}

					@Override
					public void onPrepare(SocketConnector conn, Data data) {
						conn.setReadingTimeout(3);
						data.addInteger(mode);
						// cid is the 16-bit channel id, sent as its low two bytes, so "40000"
						// goes too.
						data.addShort((short) Integer.parseInt(cid));
						data.addEmptyArray(64);
					}
				});
		return (String) result.Data;

	}

	/**
	 * 判断当前是否为电视信号
	 * 
	 * @return boolean
	 */
	public boolean currentSignalSourceIsSTB() {
		// The reply holds, after a skipped integer and 8 bytes, the cloud source, one skipped
		// integer and the TV source. With no successful reply, Data stays null and the method
		// returns false.
		final Result result = new Result();
		Sender.send(Sender.HOST_7888, new Data(CaeCommand.CMD_VD_REQ_CURRENT_SIG_SOURCE,
				CaeCommand.CMD_VD_REQ_CURRENT_SIG_SOURCE_RE),
				new Sender.OnSendingListener() {

					@Override
					public void onReceive(SocketConnector conn) {
						conn.skipHeader();
						try {
							int returnCode = conn.readInteger();
							if (returnCode % 100 == 0) {
								conn.readInteger();
								conn.skip(8);
								int cloudSource = conn.readInteger();
								conn.readInteger();
								int tvSource = conn.readInteger();
								result.Data = new int[] { cloudSource,
										tvSource };
							}
						} catch (Exception ex) {
						}
					}

					@Override
					public void onPrepare(SocketConnector conn, Data data) {
						conn.setReadingTimeout(3);
						data.addInteger(0);
					}
				});
		if (result.Data != null) {
			int[] data = (int[]) (result.Data);
			int cloud = data[0];
			int tv = data[1];
			// 28、0、1、-1 及未知的信号源都不算电视信号
			if (tv == 28 || tv == 0 || tv == 1 || tv == -1
					|| !CommandConstants.getSourceMap().containsKey(tv)) {
				return false;
			} else {
				// True only when the TV source is a known, non-excluded value equal to the cloud
				// source; for example, tv = cloud = 5 with 5 in the source map gives true.
				return tv == cloud;
			}
		}
		return false;
	}

	/**
	 * 
	 * @param cid
	 *            要切换的频道ID
	 * @return 返回码，读取失败时为-1
	 */
	public int changeChannel(final String cid) {
		// Returns the reply's first integer as it is, without the multiple-of-100 check the other
		// commands apply, or -1 if nothing was read.
		final Result result = new Result();
		result.Data = -1;
		Sender.send(Sender.HOST_7204, new Data(40044, 40045),
				new Sender.OnSendingListener() {
					@Override
					public void onReceive(SocketConnector conn) {
						conn.skipHeader();
						try {
							result.Data = conn.readInteger();
						} catch (Exception ex) {
						}
					}

					@Override
					public void onPrepare(SocketConnector conn, Data data) {
						conn.setReadingTimeout(3);
						// The request is the integer 3, the channel ID as a short and a trailing
						// short 0.
						data.addInteger(3);
						// cid is the 16-bit channel id, sent as its low two bytes, so "40000"
						// goes too.
						data.addShort((short) Integer.parseInt(cid));
						data.addShort((short) 0);
					}
				});
		return (Integer) result.Data;
	}

	@Override
	public void run() {
		// Sleeps before each attempt, so the first retry comes 30 seconds after the failure. The
		// loop ends after a successful fetch, which also posts the merged list, or when mIsWorking
		// is false at the next check.
		while (mIsWorking) {
			try {
				Thread.sleep(30 * 1000);
			} catch (InterruptedException e) {
			}
			if (initTopChannelList()) {
				combChannelList();
				break;
			}
		}
		// Cleared so a later initChannelList can start a new retry thread.
		mThreadRetryTop = null;
	}
}
