/*
 * Mutable holder pairing a channel ID with its display name; both start as empty strings, and the
 * two-argument constructor stores whatever it is given, null included.
 */
package com.evteren.pip.data;

public final class ChannelInfo {
    private String mChannelID = "";
    private String mChannelName = "";

    public ChannelInfo() {}
    public ChannelInfo(String id, String name) {
        mChannelID = id;
        mChannelName = name;
    }

    public String getChannelID() {
        return mChannelID;
    }
    public String getChannelName() {
        return mChannelName;
    }
    public void setChannelID(String cid) {
        mChannelID = cid;
    }
    public void setChannelName(String name) {
        mChannelName = name;
    }

}
