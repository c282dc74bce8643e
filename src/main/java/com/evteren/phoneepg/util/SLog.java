/*
 * Forwards each level, with or without a Throwable, to android.util.Log only while the enabled
 * flag is true.
 */
package com.evteren.phoneepg.util;

import android.util.Log;

public class SLog {

	/**
	 * Starts false and no code in this class changes it, so every SLog call stays silent; callers
	 * still build their message strings before calling.
	 */
	private static boolean enabled = false;

	public static void w(String tag, String msg) {
		if (enabled) {
			Log.w(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (enabled) {
			Log.v(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.w(tag, msg, tr);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.d(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.e(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.i(tag, msg, tr);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.v(tag, msg, tr);
		}
	}
}
