/*
 * Runs as a repeating timer task that picks one channel on each tick, downloads its live
 * screenshot and starts a program-info refresh, then posts both to the main thread through the
 * handler. Channels are drawn from a round queue that prepare() fills from the shared channel
 * list. Each finished channel moves to the done list, and the queue refills when it empties, so
 * each channel is taken once per round, in list order or at random. Program info is fetched on
 * separate threads into a shared cache, and whatever value the cache holds when the screenshot
 * arrives is sent with it. stop() ends the work and cancels the timer, while pause() makes ticks
 * return without posting.
 */
package com.evteren.pip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.evteren.pip.data.ChannelInfo;
import com.evteren.pip.data.ProgramInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;

/**
 * 定时器，用于控制图片的更新
 */
final class PictureTimerTask extends TimerTask {

	private Handler mHandler; // 主线程消息传递器
	private ArrayList<ChannelInfo> mList; // 完整的通道列表（只读）
	private ArrayList<ChannelInfo> mRList = new ArrayList<ChannelInfo>(); // 下载序列
	private ArrayList<ChannelInfo> mFList = new ArrayList<ChannelInfo>(); // 完成序列
	private boolean mOrder = false; // 序号模式
	/**
	 * -1 means no override; any index inside mList makes every tick refresh that one channel and
	 * leaves the round lists untouched.
	 */
	private int mSingleUpdate = -1; // 指定通道单独更新
	private HashMap<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>(); // 缓存
	/**
	 * Holds the haierFlag header from the last response for each channel, which is echoed back on
	 * that channel's next request.
	 */
	private HashMap<String, String> mFlag = new HashMap<String, String>(); // 缓存
	private String mUrl = ""; // 服务器URL
	private String mSvr = "7000"; // 服务器编号
	private String mMAC = ""; // 用户MAC地址
	private String mLOC = ""; // 定位ID
	/**
	 * Seconds taken from the last response's offset header; for example, "3" makes the next run
	 * sleep 3000 ms before choosing a channel.
	 */
	private int mOffset = 0; // 偏移量
	private Boolean mIsWorking = true; // 工作指示
	private Boolean mIsPause = false; // 暂停指示

	private String mProgramUrl = "";
	/**
	 * Placeholder entries for a missing program list, a connect timeout and a read timeout. They
	 * are compared by identity, so a cached placeholder counts as stale.
	 */
	private ProgramInfo mEPGULK = null, mEPGCOT = null, mEPGROT = null;
	private Map<String, ProgramInfo> mProgramCache = Collections.synchronizedMap(new HashMap<String, ProgramInfo>()); // 节目信息缓存
	/**
	 * Channel IDs with a program fetch in flight, guarded by its own lock, so that at most one
	 * refresh thread runs per channel.
	 */
	private HashMap<String, Thread> mProgramThread = new HashMap<String, Thread>();

	/**
	 * 构造
	 * 
	 * @param handler Handler
	 * @param list 通道列表
	 * @param order 序号模式
	 * @param url 服务器地址
	 * @param svr 服务器编号
	 * @param mac MAC地址
	 * @param loc 定位ID
	 * @param program 节目单服务器地址
	 * @param ulk 节目表缺失
	 * @param cot 连接超时
	 * @param rot 读取超时
	 */
	public PictureTimerTask(Handler handler, ArrayList<ChannelInfo> list, boolean order, String url, String svr, String mac,
			String loc, String program, ProgramInfo ulk, ProgramInfo cot, ProgramInfo rot) {
		mHandler = handler;
		mList = list;
		mOrder = order;
		mUrl = url;
		mSvr = svr;
		mMAC = mac;
		mLOC = loc;
		mIsWorking = true;
		mIsPause = false;
		mProgramUrl = program;
		mEPGULK = ulk;
		mEPGCOT = cot;
		mEPGROT = rot;
	}

	/**
	 * 准备
	 */
	public synchronized void prepare() {
		// Starts a new round by emptying both lists and queueing every channel again in mList's
		// order, which ordered mode relies on.
		mRList.clear();
		mFList.clear();
		// mList is the launcher's channel list, which is cleared and refilled under its own lock.
		synchronized (mList) {
			for (ChannelInfo ci : mList) {
				mRList.add(ci);
			}
		}
	}

	/**
	 * 停止
	 */
	public synchronized void stop() {
		mIsWorking = false;
		mRList.clear();
		mFList.clear();
		mCache.clear();
		mFlag.clear();
		// Stops future timer runs. A run already in progress sees mIsWorking as false at its next
		// check and returns without posting.
		cancel();
	}

	/**
	 * 暂停当前工作
	 */
	public void pause() {
		mIsPause = true;
	}

	/**
	 * 继续当前工作
	 */
	public void resume() {
		mIsPause = false;
	}

	/**
	 * 强制更新指定通道
	 * 
	 * @param idx 通道序号
	 */
	public void setSingleUpdate(int idx) {
		mSingleUpdate = idx;
	}

	/**
	 * 定时任务：下载动态截图，并替换
	 */
	@Override
	public void run() {

		// 按服务器返回的偏移量（秒）延迟
		if (mOffset > 0) {
			try {
				Thread.sleep(mOffset * 1000);
			} catch (InterruptedException e) {
			}
		}
		ChannelInfo current = null;
		// stop() and prepare() hold this task's lock while they change the round lists.
		synchronized (this) {
			synchronized (mList) {
				if (!mIsWorking) {
					cancel();
					return;
				} else if (mSingleUpdate > -1 && mSingleUpdate < mList.size()) {
					current = mList.get(mSingleUpdate);
				} else if (mOrder) {
					// Always taking the head sends channels out in the order prepare() copied
					// them; this mode and random mode both need prepare() to have filled mRList.
					current = mRList.get(0);
				} else {
					Random r = new Random(System.currentTimeMillis());
					current = mRList.get(r.nextInt(mRList.size()));
				}
			}
		}

		// 暂停状态
		synchronized (mIsPause) {
			if (mIsPause)
				return;
		}

		// 更新缓存中的节目单
		downloadProgram(current);

		// Any failure gives null, and that null is still cached and posted.
		Bitmap tr = download(current.getChannelID());

		// 异步操作后再进行判断
		synchronized (this) {
			if (!mIsWorking) {
				cancel();
				return;
			}
		}
		synchronized (mIsPause) {
			if (mIsPause)
				return;
		}
		mCache.put(current.getChannelID(), new SoftReference<Bitmap>(tr));

		// 仅循环时执行下面的操作
		if (mSingleUpdate < 0 || mSingleUpdate >= mList.size()) {
			mRList.remove(current);
			mFList.add(current);
			if (mRList.size() == 0)
				prepare();
		}

		Message msg = new Message();
		msg.what = OpenLiveEPGForLauncher.MSG_PICTURE_UPDATED;
		synchronized (mList) {
			// The index is looked up again under mList's lock because the list may have been
			// refilled meanwhile; a channel no longer in it yields -1. The array order matches
			// onChannelPictureUpdated's parameters.
			msg.obj = new Object[] { mList.indexOf(current), current.getChannelID(), tr,
					mProgramCache.get(current.getChannelID()) };
		}
		mHandler.sendMessage(msg);

	}

	/**
	 * 下载通道截图
	 * 
	 * @param cid 通道ID
	 * @return Bitmap
	 */
	private Bitmap download(String cid) {
		Bitmap tr = null;

		DefaultHttpClient client = new DefaultHttpClient();
		try {
			String flag = mFlag.get(cid);
			// With no stored value, or a blank one, "-1" is sent instead.
			if (flag == null || flag.trim().length() == 0)
				flag = "-1";
			String url = String
					.format("%s?serviceno=%s&serviceauth=haiertv&sid=123456&devmac=%s&devtype=DC18F0M0200A&lang=CN&platform=MS6A818C&locid=%s&NUM=0&channelID=%s&appId=launcther&resolution=2&haierFlag=%s",
							mUrl, mSvr, mMAC, mLOC, cid, flag);
			HttpGet get = new HttpGet(url);

			HttpParams params = get.getParams();
			// Allows 6 s to connect and 8 s between reads; either timeout is swallowed below and
			// the method returns null.
			HttpConnectionParams.setConnectionTimeout(params, 6000);
			HttpConnectionParams.setSoTimeout(params, 8000);
			get.setParams(params);

			HttpResponse response = client.execute(get);

			// Any other status returns null and keeps the previous flag and offset.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// A 200 response missing either header, or with a non-numeric offset, throws into
				// the catch and returns null. The flag is stored before the offset is read.
				String hf = response.getFirstHeader("haierFlag").getValue();
				mFlag.put(cid, hf);
				String os = response.getFirstHeader("offset").getValue();
				mOffset = Integer.parseInt(os);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				InputStream is = response.getEntity().getContent();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				buffer = bos.toByteArray();
				// 解密：数据开头与密钥逐字节异或
				byte[] key = "evteren_auth".getBytes("UTF-8");
				// Only as many leading bytes as the key holds are XORed. A body shorter than the
				// key throws and yields null.
				for (int i = 0; i < key.length; i++)
					buffer[i] ^= key[i];
				try {
					// A body too large to decode is swallowed here and also leaves tr as null.
					tr = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
				} catch (OutOfMemoryError e) {
				}
			}

		} catch (ConnectTimeoutException e) {
		} catch (SocketTimeoutException e) {
		} catch (Exception e) {
		} finally {
			// A new client is created for each request, so its connection manager is shut down
			// every time to release the connection.
			client.getConnectionManager().shutdown();
		}

		return tr;

	}

	// 检查缓存中的节目单并在有必要的情况下更新
	private void downloadProgram(ChannelInfo info) {

		boolean needDownload = false;
		ProgramInfo current = mProgramCache.get(info.getChannelID());
		// Placeholders count as missing, so a failed fetch is retried on the channel's next tick.
		if (current == null || current == mEPGULK || current == mEPGCOT || current == mEPGROT) {
			needDownload = true;
		} else {
			// The end time is parsed as yyyy-MM-dd HH:mm:ss in GMT+08:00. Once the current time
			// passes it, or when it cannot be parsed, a refresh starts.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			try {
				Date et = format.parse(current.getEndTime());
				Date nt = new Date();
				if (nt.after(et)) {
					needDownload = true;
				}
			} catch (ParseException e1) {
				needDownload = true;
			}
		}

		if (needDownload) {
			synchronized (mProgramThread) {
				if (!mProgramThread.containsKey(info.getChannelID())) {
					RefreshProgramThread t = new RefreshProgramThread(info.getChannelID());
					mProgramThread.put(info.getChannelID(), t);
					t.start();
				}
			}
		}

	}

	private class RefreshProgramThread extends Thread {

		private String mChannelID;

		public RefreshProgramThread(String cid) {
			mChannelID = cid;
		}

		@Override
		public void run() {

			// Uses a 3 s connect timeout and a 3 s read timeout, shorter than the screenshot
			// request.
			String url = String.format("%s?serviceno=4034&serviceauth=haierouth&sid=123456&devmac=%s&devtype=devtype&classtype=lanucher&cid=%s", mProgramUrl, mMAC, mChannelID);
			ProgramInfo uCurrent = null;
			boolean need = false;
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpGet get = new HttpGet(url);

				HttpParams params = get.getParams();
				HttpConnectionParams.setConnectionTimeout(params, 3000);
				HttpConnectionParams.setSoTimeout(params, 3000);
				get.setParams(params);

				HttpResponse response = client.execute(get);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// A pitem start tag opens a new entry, and the four child tags fill it.
					// Because each pitem replaces uCurrent, the last item read is the one cached.
					String en = "pitem", p1 = "pid", p2 = "p_n", p3 = "p_st", p4 = "p_et";
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(response.getEntity().getContent(), "UTF-8");
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG: {
							String name = parser.getName();
							if (name.equals(en)) {
								uCurrent = new ProgramInfo();
							} else if (name.equals(p1)) {
								uCurrent.setProgramID(parser.nextText());
							} else if (name.equals(p2)) {
								uCurrent.setProgramName(parser.nextText());
							} else if (name.equals(p3)) {
								uCurrent.setBeginTime(parser.nextText());
							} else if (name.equals(p4)) {
								uCurrent.setEndTime(parser.nextText());
							}
							break;
						}
						case XmlPullParser.END_TAG: {
							if (parser.getName().equals(en)) {
								need = true;
							}
							break;
						}
						default:
							break;
						}
						eventType = parser.next();
					}
				}

			} catch (ConnectTimeoutException e) {
				// Each failure maps to its placeholder, but the placeholder is cached only if a
				// pitem had already closed before the failure; otherwise the cache is left as it
				// was.
				uCurrent = mEPGCOT;
			} catch (SocketTimeoutException e) {
				uCurrent = mEPGROT;
			} catch (Exception e) {
				uCurrent = mEPGULK;
			} finally {
				client.getConnectionManager().shutdown();
			}
			if (need) {
				mProgramCache.put(mChannelID, uCurrent);
			}
			// Removing the entry lets a later tick start another fetch for this channel.
			synchronized (mProgramThread) {
				mProgramThread.remove(mChannelID);
			}

		}
	}

}
