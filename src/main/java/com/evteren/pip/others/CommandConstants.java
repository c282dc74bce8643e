/*
 * Builds a lookup from integer source codes to the Chinese display labels for TV input sources.
 */
package com.evteren.pip.others;

import java.util.HashMap;

public final class CommandConstants {
    public static HashMap<Integer, String> getSourceMap() {
        // A new map is built on each call, so callers may change it freely; codes not listed give
        // null from get, and -1 holds the unknown label.
        HashMap<Integer, String> sourceMap = new HashMap<Integer, String>();

        sourceMap.put(1, "模拟电视");
        sourceMap.put(28, "数字电视");
        sourceMap.put(2, "视频-1");
        sourceMap.put(3, "视频-2");
        sourceMap.put(16, "分量");
        sourceMap.put(0, "电脑");
        sourceMap.put(23, "HDMI/MHL");
        sourceMap.put(24, "HDMI-2");
        sourceMap.put(25, "HDMI-3");
        sourceMap.put(-1, "未知");

        return sourceMap;
    }
}
