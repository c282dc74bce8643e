/*
 * Resolves a channel ID string to the file name of its logo image, or to null when the ID has no
 * entry. The table is built on the first lookup rather than when the class loads, and every later
 * call reads that same map.
 */
package com.evteren.pip;

import java.util.HashMap;

final class ChannelMap {

	/**
	 * Stays null until the first getLogo call; after init fills it, the map is only read.
	 */
	private static HashMap<String, String> MAP = null;

	/**
	 * Private, so no instances exist and all access goes through the static lookup.
	 */
	private ChannelMap() {
	}

	/**
	 * Synchronized on the class, so the null check and init run as one step: two threads calling
	 * at once cannot both build the map or read it half filled. Keys are matched as exact strings,
	 * so "01" or " 1" finds nothing.
	 */
	public synchronized static String getLogo(String cid) {
		if (MAP == null)
			init();
		// IDs missing from the table, such as "2" or "17", and a null cid all give null instead of
		// a file name.
		return MAP.containsKey(cid) ? MAP.get(cid) : null;
	}

	/**
	 * Each entry follows one pattern, where ID n maps to the file ending in _channel_n.png, so
	 * adding a channel means adding a matching put here.
	 */
	private static void init() {
		MAP = new HashMap<String, String>();
		MAP.put("1", "com_evteren_lib_image_channel_1.png");
		MAP.put("3", "com_evteren_lib_image_channel_3.png");
		MAP.put("4", "com_evteren_lib_image_channel_4.png");
		MAP.put("5", "com_evteren_lib_image_channel_5.png");
		MAP.put("6", "com_evteren_lib_image_channel_6.png");
		MAP.put("7", "com_evteren_lib_image_channel_7.png");
		MAP.put("8", "com_evteren_lib_image_channel_8.png");
		MAP.put("9", "com_evteren_lib_image_channel_9.png");
		MAP.put("10", "com_evteren_lib_image_channel_10.png");
		MAP.put("11", "com_evteren_lib_image_channel_11.png");
		MAP.put("12", "com_evteren_lib_image_channel_12.png");
		MAP.put("13", "com_evteren_lib_image_channel_13.png");
		MAP.put("14", "com_evteren_lib_image_channel_14.png");
		MAP.put("15", "com_evteren_lib_image_channel_15.png");
		MAP.put("16", "com_evteren_lib_image_channel_16.png");
		MAP.put("18", "com_evteren_lib_image_channel_18.png");
		MAP.put("31", "com_evteren_lib_image_channel_31.png");
		MAP.put("34", "com_evteren_lib_image_channel_34.png");
		MAP.put("35", "com_evteren_lib_image_channel_35.png");
		MAP.put("36", "com_evteren_lib_image_channel_36.png");
		MAP.put("37", "com_evteren_lib_image_channel_37.png");
		MAP.put("38", "com_evteren_lib_image_channel_38.png");
		MAP.put("39", "com_evteren_lib_image_channel_39.png");
		MAP.put("40", "com_evteren_lib_image_channel_40.png");
		MAP.put("41", "com_evteren_lib_image_channel_41.png");
		MAP.put("42", "com_evteren_lib_image_channel_42.png");
		MAP.put("43", "com_evteren_lib_image_channel_43.png");
		MAP.put("44", "com_evteren_lib_image_channel_44.png");
		MAP.put("45", "com_evteren_lib_image_channel_45.png");
		MAP.put("46", "com_evteren_lib_image_channel_46.png");
		MAP.put("47", "com_evteren_lib_image_channel_47.png");
		MAP.put("48", "com_evteren_lib_image_channel_48.png");
		MAP.put("49", "com_evteren_lib_image_channel_49.png");
		MAP.put("50", "com_evteren_lib_image_channel_50.png");
		MAP.put("51", "com_evteren_lib_image_channel_51.png");
		MAP.put("52", "com_evteren_lib_image_channel_52.png");
		MAP.put("53", "com_evteren_lib_image_channel_53.png");
		MAP.put("54", "com_evteren_lib_image_channel_54.png");
		MAP.put("55", "com_evteren_lib_image_channel_55.png");
		MAP.put("56", "com_evteren_lib_image_channel_56.png");
		MAP.put("57", "com_evteren_lib_image_channel_57.png");
		MAP.put("58", "com_evteren_lib_image_channel_58.png");
		MAP.put("59", "com_evteren_lib_image_channel_59.png");
		MAP.put("60", "com_evteren_lib_image_channel_60.png");
		MAP.put("70", "com_evteren_lib_image_channel_70.png");
		MAP.put("81", "com_evteren_lib_image_channel_81.png");
		MAP.put("592", "com_evteren_lib_image_channel_592.png");
		MAP.put("1775", "com_evteren_lib_image_channel_1775.png");
	}
}
