/*
 * Static helpers that take a Context; getPackageName returns that context's own package name.
 */
package com.evteren.lib.util;

import android.content.Context;

public final class Tools {
	private Tools() {
	}

	public static String getPackageName(Context ctx) {
		return ctx.getPackageName();
	}

	public static String getVersionName(Context ctx) {
		return null;
	}
}
