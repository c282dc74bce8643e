/*
 * Gives two helpers that share no state: one reads the Wi-Fi MAC address through the system
 * WifiManager, and the other hashes any text to hex MD5, so a caller can hash the MAC as a second
 * step.
 */
package com.evteren.phoneepg.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.security.MessageDigest;

/**
 * The phone's own MAC address, and the MD5 text that the guide's servers take as devmac.
 */
public class MacAddress {

	/**
	 * The Wi-Fi MAC address, or null when the phone gives none.
	 */
	public String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	/**
	 * Lower-case hex MD5 of text: 32 digits, or the middle 16 for "16". An empty or null text gives
	 * "".
	 */
	public String Md5(String text, String bit) {
		if (text == null || text.length() == 0) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xFF maps the signed byte to 0..255, so a byte of -1 prints as "ff", and
				// %02x keeps a leading zero, so 10 prints as "0a".
				hex.append(String.format("%02x", b & 0xFF));
			}
			// Any bit other than "16", null included, gives all 32 digits.
			return "16".equals(bit) ? hex.substring(8, 24) : hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
