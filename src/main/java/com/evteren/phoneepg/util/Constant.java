/*
 * Shares mutable static settings across the app, such as the updater's download URL and package
 * info, and tests platform against listed codes.
 */
package com.evteren.phoneepg.util;

import android.content.pm.PackageInfo;

public class Constant {
	public static final String TIME_ZONE = "GMT+8";
	public static String MAC = "f8e8f541a59f3f38f9fe6ce4e7f191a8";
	public static String localCode = "0";
	public static int CHANNELID = 0;
	public static String downLoadUrl = "";
	public static PackageInfo pinfo = null;
	public static String platform = null;
	/**
	 * Matching uses contains, so "600 " needs its trailing space.
	 */
	public static String[] platByTCM = { "818", "600 ", "801" };

	public static boolean nonsupport() {
		boolean bool = false;
		for (int i = 0; i < platByTCM.length; i++) {
			if (platform != null && platform.contains(platByTCM[i])) {
				bool = true;
				break;
			}
		}
		return bool;
	}
}
