/*
 * Fetches one channel's schedule from an EPG web service and turns the XML reply into Program
 * objects. getProgramsByCha posts form parameters through WebData and passes the response stream
 * to paserProgram, which walks it with an XmlPullParser and closes it. Both stages report failure
 * by returning null, so callers must check for null.
 */
package com.evteren.pip.others;

import android.util.Xml;

import com.evteren.phoneepg.db.network.WebData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class EPGNet {

	/**
	 * Public and non-final, so reassigning it changes where every later call posts.
	 */
	public static String msgurl = "http://epg.example/ci_service";

	/** 输入频道id获取节目列表 */
	public static ArrayList<Program> getProgramsByCha(String cid) {
		// Every parameter except cid is fixed; cid is passed on exactly as given.
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("serviceno", "4040");
		parmas.put("serviceauth", "YOUR_SERVICE_AUTH");
		parmas.put("sid", "123456");
		parmas.put("devmac", "123456");
		parmas.put("devtype", "DC18F0M0200A");
		parmas.put("epgflag", "5");
		parmas.put("ctype", "1");
		parmas.put("cid", cid);
		
		WebData cloudData = new WebData(msgurl);
		InputStream result = null;
		try {
			result = cloudData.PostDataStream(parmas);
		} catch (IOException e) {
		}
		// A request that threw IOException, or a null stream, ends here with null.
		if (result == null) {
			return null;
		}
		ArrayList<Program> programList = paserProgram(result);
		return programList;
	}

	// 解析节目列表
	private static ArrayList<Program> paserProgram(InputStream result) {
		// Created on START_DOCUMENT, the parser's first event, so it exists before any closing
		// program tag adds to it.
		ArrayList<Program> programList = null;
		Program pInfo = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(result, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:
					programList = new ArrayList<Program>();
					break;
				case XmlPullParser.START_TAG:
					// Each program tag starts a fresh Program, which joins the list only at its
					// closing tag; child tags seen before the first program tag are ignored
					// because pInfo is still null.
					if ("program".equals(parser.getName())) {
						pInfo = new Program();
					} else if (pInfo != null) {
						if ("pid".equals(parser.getName())) {
							String pid = parser.nextText();
							pInfo.setPid(pid);
						} else if ("pweekday".equals(parser.getName())) {
							String pweekday = parser.nextText();
							pInfo.setWeekDay(pweekday);
						} else if ("pstime".equals(parser.getName())) {
							String pstime = parser.nextText();
							pInfo.setStime(pstime);
							// whichHour keeps the text before the first colon, e.g. "20:30" gives
							// "20".
							pInfo.setWhichHour(pstime.split(":")[0].trim());
						} else if ("pftime".equals(parser.getName())) {
							String pftime = parser.nextText();
							pInfo.setFtime(pftime);
						} else if ("pn".equals(parser.getName())) {
							String pn = parser.nextText();
							pInfo.setName(pn);
						} else if ("cname".equals(parser.getName())) {
							String cname = parser.nextText();
							pInfo.setCname(cname);
						} else if ("cid".equals(parser.getName())) {
							String cid = parser.nextText();
							pInfo.setCid(cid);
						} else if ("epgid".equals(parser.getName())) {
							String epgid = parser.nextText();
							pInfo.setEpgCid(epgid);
						} else if ("ptype".equals(parser.getName())) {
							String ptype = parser.nextText();
							pInfo.setTypeId(ptype);
						} else if ("precommend".equals(parser.getName())) {
							String precommend = parser.nextText();
							pInfo.setRecommend(precommend);
						} else if ("fid".equals(parser.getName())) {
							String fid = parser.nextText();
							pInfo.setFid(fid);
						} else if ("fid2".equals(parser.getName())) {
							String fid2 = parser.nextText();
							pInfo.setFid2(fid2);
						} else if ("picurl".equals(parser.getName())) {
							String picUrl = parser.nextText();
							pInfo.setProPic(picUrl);
						} else if ("spicurl".equals(parser.getName())) {
							String spicurl = parser.nextText();
							pInfo.setProBigPic(spicurl);
						} else if ("purl_168".equals(parser.getName())) {
							String purl_168 = parser.nextText();
							pInfo.setProBigPic(purl_168);
						} else if ("js".equals(parser.getName())) {
							String js = parser.nextText();
							// An empty js stores 0; non-numeric text throws, and the outer catch
							// turns that into a null result for the whole list.
							if (js == null || "".equals(js)) {
								pInfo.setSeveral(0);
							} else {
								pInfo.setSeveral(Integer.parseInt(js));
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("program".equals(parser.getName())) {
						if (pInfo != null)
							programList.add(pInfo);
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			// Any error, even after many programs were read, discards them all.
			return null;
		} finally {
			try {
				// The stream is closed on success and on failure alike; an error while closing is
				// ignored.
				result.close();
			} catch (IOException e) {
			}
		}
		return programList;
	}
}
