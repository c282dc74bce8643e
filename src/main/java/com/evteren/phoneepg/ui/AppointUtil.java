/*
 * Keeps the in-memory list of booked programs plus a lookup map, and decides which icon state a
 * program row should show. getVDAppiont and refreshAppoint replace or shrink the list, then call
 * appointDataNotify to rebuild the map. appointIsShow reads only that map, so it reflects bookings
 * only as of the last rebuild. Start and end times are built by joining a program's date and time
 * strings, stripping dashes and colons, and comparing the result as a number against the current
 * time. Icon states also depend on whether CAEProtocol.LOCAL_HOST holds a dotted IPv4 address.
 */
package com.evteren.phoneepg.ui;

import android.content.Context;
import android.os.Handler;

import com.evteren.phoneepg.EpgApplication;
import com.evteren.phoneepg.appointment.AppointmentChannelInfo;
import com.evteren.phoneepg.appointment.VDUtil;
import com.evteren.phoneepg.db.DbSQLiter;
import com.evteren.phoneepg.db.network.EPGWeb;
import com.evteren.phoneepg.db.protocal.CAEProtocol;
import com.evteren.phoneepg.paser.ProgramDetail;
import com.evteren.phoneepg.util.MsgConstant;
import com.evteren.phoneepg.util.SLog;
import com.evteren.phoneepg.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class AppointUtil {
	private static final String TAG = "AppointUtil";
	/**
	 * Shared with YuyueOperate, which appends to it directly after a successful booking and then
	 * calls appointDataNotify.
	 */
	public static List<AppointmentChannelInfo> appointP = new ArrayList<AppointmentChannelInfo>();
	private static HashMap<String, AppointmentChannelInfo> appointPmap= new HashMap<String, AppointmentChannelInfo>();
	/**
	 * Icon states returned by appointIsShow and tvStatus and matched in YuyueOperate.operate. The
	 * TV_ states are for programs airing now; the others are for programs that are not.
	 */
	public static int ITEM_OLD = 0;
	public static int ITEM_GRAY = 1;
	public static int ITEM_BLUE = 2;
	public static int ITEM_TV_OLD = 3;
	public static int ITEM_TV_GRAY = 4;
	public static int ITEM_TV_BLUE = 5;

	
	
	public static void refreshAppoint( Context mContext, AppointmentChannelInfo appoint){
		// Entries match on program id plus start time only, so channel id is not part of this
		// comparison, unlike the map key.
		String strT = appoint.getProgramId() + appoint.getStartTime();
		for (int i = 0; i < appointP.size(); i++) {
			AppointmentChannelInfo temp = appointP.get(i);
			if (strT.equals(temp.getProgramId() + temp.getStartTime())) {
				// Decrementing i keeps the index on the element that slid into the removed slot,
				// so consecutive matches are all removed.
				appointP.remove(i--);
			}
		}
		
		DbSQLiter dbdata = new DbSQLiter();
		dbdata.getInstance(mContext);
		// The whole remaining list is handed to the database, not only the removed entry.
		dbdata.addAppoints(appointP);
		SLog.d(TAG, "appointP=size==>"+appointP.size());
		appointDataNotify();
	}
	
	/**
	 * Uses the same joined and stripped time strings as appointIsShow, so the entry's program id
	 * plus start time lines up with the map keys.
	 */
	public static AppointmentChannelInfo changeToAppoint(ProgramDetail program){
		AppointmentChannelInfo appoint = new AppointmentChannelInfo();
		appoint.setChannelId(String.valueOf(program.getCid()));
		appoint.setChannelName(program.getCname());
		appoint.setProgramId(program.getPid());
		appoint.setProgramName(program.getPn());

		String startTime = program.getDate() + program.getPstime();
		startTime = startTime.replace("-","").replace(":", "");
		appoint.setStartTime(startTime);
		
		String endTime = program.getDate() + program.getPftime();
		endTime = endTime.replace("-","").replace(":", "");
		appoint.setEndTime(endTime);
		
		return appoint;
	}
	public synchronized static void appointDataNotify() {
		// The map is rebuilt from scratch so removed bookings stop matching. Its key is program id
		// + start time + channel id.
		appointPmap = new HashMap<String, AppointmentChannelInfo>();
		if(appointP != null && appointP.size() > 0){
			for (AppointmentChannelInfo info : appointP) {
				appointPmap.put(info.getProgramId() + info.getStartTime() + info.getChannelId(), info);
			}
		}
	}
	public static int appointIsShow(Context context, ProgramDetail item, String wholeId) {
		int tvStatus ;
		// The current time is formatted as yyyyMMddHHmmss and passed through TimeUtil.localZone2G8
		// before the numeric comparison.
		String currentTime = TimeUtil.localZone2G8("yyyyMMddHHmmss",new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		String st = item.getDate() + item.getPstime();
		st = st.replace("-", "").replace(":", "");
		String et = item.getDate() + item.getPftime();
		et = et.replace("-", "").replace(":", "");
		// A program counts as airing when start <= now < end. Airing rows get a TV state from
		// tvStatus, whatever their booking.
		if(Long.valueOf(currentTime) >= Long.valueOf(st) && Long.valueOf(currentTime) < Long.valueOf(et)){
			tvStatus = tvStatus(context, wholeId);
		}else{
			if(CAEProtocol.LOCAL_HOST != null && IPisCorrect(CAEProtocol.LOCAL_HOST) ){
				
				boolean isTimeShow = false;
				// Only programs starting strictly after now can be booked or cancelled. Anything
				// else not airing falls to ITEM_OLD.
				if(Long.valueOf(st) > Long.valueOf(currentTime)){
					isTimeShow = true;
				}
				
				// The key is built exactly as in appointDataNotify.
				if(appointPmap.containsKey(item.getPid() + st + item.getCid())){
					if(isTimeShow){
						tvStatus = ITEM_BLUE;
					}else{
						tvStatus = ITEM_OLD;
					}
				}else{
					if(isTimeShow){
						tvStatus = ITEM_GRAY;
					}else{
						tvStatus = ITEM_OLD;
					}
				}
			}else{
				tvStatus = ITEM_OLD;
			}
		}
		
		return tvStatus;
	}
	public static int tvStatus(Context context, String wholeId) {
		int tvStatus;
		// Without a valid TV address, every airing program gets ITEM_TV_OLD. Otherwise the row is
		// TV_BLUE only for the channel the application records as current.
		if (CAEProtocol.LOCAL_HOST != null && IPisCorrect(CAEProtocol.LOCAL_HOST)) {
			EpgApplication app = (EpgApplication) context.getApplicationContext();
			int curid = app.getCurrentChannelID();
			// wholeId must parse as an int, or Integer.valueOf throws NumberFormatException.
			if (Integer.valueOf(wholeId) == curid) {
				tvStatus = ITEM_TV_BLUE;
			} else {
				tvStatus = ITEM_TV_GRAY;
			}
		} else {
			tvStatus = ITEM_TV_OLD;
		}
		return tvStatus;
	}

	public static boolean IPisCorrect(String ip){
		// Each octet accepts one or two digits, or 100-255. So 01 passes but 001 does not, and
		// host names never match.
		String regex="^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])" +
				"\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(ip);
		return m.matches();
	}
	/**
	 * Replaces appointP with the list from VDUtil. Posts DATA_SUC when it is non-empty,
	 * SERVER_NO_DATA when it is empty or null, and APPIONT_JSONEXCEPTION on a JSON error after
	 * resetting to an empty list.
	 */
	public static void getVDAppiont( Handler mHandler){
		try {
			appointP = VDUtil.getAppointmentProgramList();
			if (appointP != null && appointP.size() > 0) {
				mHandler.sendEmptyMessage(EPGWeb.DATA_SUC);
			} else {
				mHandler.sendEmptyMessage(EPGWeb.SERVER_NO_DATA);
			}
		} catch (JSONException e) {
			appointP = new ArrayList<AppointmentChannelInfo>();
			if (appointP == null || appointP.size() <= 0) {
				mHandler.sendEmptyMessage(MsgConstant.APPIONT_JSONEXCEPTION);
			}
		}
		SLog.d(TAG, "appointP=size=from vd=>"+appointP.size());
		// The map is rebuilt on every path, including the JSON error path, where the list is
		// empty.
		appointDataNotify();
	
	}
}
