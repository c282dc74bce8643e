/*
 * Builds form-parameter maps for an EPG web service, posts them through WebData and hands the
 * response stream to the matching parser. Every request goes to the one static epgUrl; the update
 * check, program listings by type or by channel, actor lists and related programs differ only in
 * their parameter sets. The parameters read device identity from Constant (MAC, localCode, pinfo),
 * so those must be filled before any call. The update and actor lookups log and swallow network
 * exceptions, while the program lookups pass them to the caller through getProgramFormNET.
 */
package com.evteren.phoneepg.db.network;

import android.content.Context;

import com.evteren.phoneepg.R;
import com.evteren.phoneepg.paser.Actor;
import com.evteren.phoneepg.paser.ActorsPaser;
import com.evteren.phoneepg.paser.ProgramDetail;
import com.evteren.phoneepg.paser.ProgramPaser;
import com.evteren.phoneepg.paser.UpdateInfoPaser;
import com.evteren.phoneepg.update.UpdateInfo;
import com.evteren.phoneepg.util.Constant;
import com.evteren.phoneepg.util.TimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class EPGWeb {
	public static final int SYS_TIME_ERROR = 20000;
	public static final int SERVER_TIME_ERROR = 20001;
	public static final int SERVER_PTYPE_NOT_SUITABLE = 20002;
	public static final int SERVER_NO_DATA = 20003;
	public static final int SERVER_REQUEST_OUTIME = 20004;
	public static final int NO_NETWORK = 20007;
	public static final int OTT_NAME_ENCODING_ERROR = 20008;
	public static final int DATA_SUC = 20009;
	public static final int STORAGE_LOW = 20006;
	
	/**
	 * Static and non-final, so each request uses whatever value it holds at call time, and
	 * downLoadUrl is built from it.
	 */
	public static String epgUrl = "http://epgsvc.example/ci_service";

	public static UpdateInfo getUpdateInfo(Context context) {

		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("serviceno", "7010");
		parmas.put("serviceauth", "SERVICE_AUTH_PLACEHOLDER");
		parmas.put("sid", "SID_PLACEHOLDER");		
		parmas.put("devtype", "DC18F0M0200A");
		parmas.put("platform", "androidmobile");
		parmas.put("devmac", Constant.MAC);
		parmas.put("locid", Constant.localCode);
		String language = context.getString(R.string.language);
		parmas.put("lang", language);
		// Set as a side effect before the post, so it changes even when the request then fails; it
		// repeats the query as a URL string but leaves out the package and version fields added
		// below.
		Constant.downLoadUrl = epgUrl + "?serviceno=7010&serviceauth=SERVICE_AUTH_PLACEHOLDER&sid=SID_PLACEHOLDER&devtype=DC18F0M0200A" + "&platform=androidmobile&lang="
				+ language + "&devmac=" + Constant.MAC + "&locid="
				+ Constant.localCode;

		// Constant.pinfo must be non-null here; versionCode becomes a string through
		// concatenation.
		parmas.put("package", Constant.pinfo.packageName);
		parmas.put("versionCode", Constant.pinfo.versionCode + "");
		parmas.put("versionName", Constant.pinfo.versionName);

		WebData cloudData = new WebData(epgUrl);
		InputStream result = null;
		try {
			// Exceptions are only printed, leaving result null.
			result = cloudData.PostDataStream(parmas);
		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// A default-constructed UpdateInfo stands when no stream came back, so the no-response
		// case does not yield null.
		UpdateInfo update = new UpdateInfo();
		if (result != null) {
			update = new UpdateInfoPaser(result).getContent();
		}

		return update;
	}

	public static ArrayList<ProgramDetail> getProgramByType(Context context, String type) throws ClientProtocolException, IOException {
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("serviceno", "4040");
		parmas.put("serviceauth", "SERVICE_AUTH_PLACEHOLDER");
		parmas.put("sid", "123456");
		parmas.put("devmac", Constant.MAC);
		parmas.put("devtype", "DC18F0M0200A");
		parmas.put("epgflag", "2");
		parmas.put("CHtype", type);
		// type must be non-null because equals is called on it; locid is sent only for type "3".
		if (type.equals("3")) {
			parmas.put("locid", Constant.localCode);
		}
		return getProgramFormNET(context , parmas);
	}

	public static ArrayList<ProgramDetail> getProgramList(Context context, String channelId) throws ClientProtocolException, IOException{
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("serviceno", "4040");
		parmas.put("serviceauth", "SERVICE_AUTH_PLACEHOLDER");
		parmas.put("sid", "123456");
		parmas.put("devmac", Constant.MAC);
		parmas.put("devtype", "DC18F0M0200A");

		// Differs from getProgramByType in epgflag and in naming a single channel through cid,
		// plus a type/value pair.
		parmas.put("epgflag", "5");
		parmas.put("ctype", "1");
		parmas.put("cid", channelId);
		parmas.put("epic", "0");
		parmas.put("type", "day");
		parmas.put("value", "7");
		return getProgramFormNET(context , parmas);
	}
	public static ArrayList<Actor> getActorsInfo(Context context, String pid){
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("serviceno", "4040");
		parmas.put("serviceauth", "SERVICE_AUTH_PLACEHOLDER");
		parmas.put("sid", "123456");
		parmas.put("devmac", Constant.MAC);
		parmas.put("devtype", "DC18F0M0200A");

		parmas.put("epgflag", "10");
		parmas.put("id", pid);

		WebData cloudData = new WebData(epgUrl);
		InputStream result = null;
		try {
			result = cloudData.PostDataStream(parmas);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Stays null when the post failed, unlike getUpdateInfo's default object, so callers must
		// check for null.
		ArrayList<Actor> actors = null;
		if (result != null) {
			actors = new ActorsPaser(result).getContent();
		}

		return actors;
	}
	public static ArrayList<ProgramDetail> getSituation(Context context, String pid) throws ClientProtocolException, IOException{
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("serviceno", "4040");
		parmas.put("serviceauth", "SERVICE_AUTH_PLACEHOLDER");
		parmas.put("sid", "123456");
		parmas.put("devmac", Constant.MAC);
		parmas.put("devtype", "DC18F0M0200A");
		// Selected by searchtype rather than epgflag, with the program id sent as fid.
		parmas.put("searchtype", "4");
		parmas.put("fid", pid);
		parmas.put("locid", Constant.localCode);
		parmas.put("type", "day");
		parmas.put("value", "7");
		ArrayList<ProgramDetail> programs =	getProgramFormNET(context, parmas);
		if (programs != null && programs.size()>0) {
			// Filtering runs only on a non-empty list, and the list returned by filterByTime
			// replaces the parsed one.
			programs = TimeUtil.filterByTime(programs);
		}
		return programs;
	}
	/**
	 * Exceptions from PostDataStream propagate; a null stream yields an empty list rather than
	 * null.
	 */
	private static ArrayList<ProgramDetail> getProgramFormNET(Context context,Map<String, String> parmas) throws ClientProtocolException, IOException {
			WebData cloudData = new WebData(epgUrl);
			InputStream result = cloudData.PostDataStream(parmas);
			ArrayList<ProgramDetail> programs = new ArrayList<ProgramDetail>();
			if (result != null) {
				programs = new ProgramPaser(result).getContent();
			}
		return programs;
	}
}
