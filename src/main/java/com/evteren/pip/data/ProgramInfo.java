/*
 * Mutable record of a program's ID, name, begin time and end time, all kept as strings that start
 * empty. The two-argument constructor leaves both times empty rather than null.
 */
package com.evteren.pip.data;

public final class ProgramInfo {
    private String mProgramID = "";
    private String mProgramName = "";
    /**
     * Times are plain strings; nothing here parses them or checks that begin precedes end.
     */
    private String mBeginTime = "";
    private String mEndTime = "";

    public ProgramInfo() {}
    public ProgramInfo(String id, String name) {
        mProgramID = id;
        mProgramName = name;
    }
    public ProgramInfo(String id, String name, String begin, String end) {
        mProgramID = id;
        mProgramName = name;
        mBeginTime = begin;
        mEndTime = end;
    }

    public String getProgramID() {
        return mProgramID;
    }
    public String getProgramName() {
        return mProgramName;
    }
    public String getBeginTime() {
        return mBeginTime;
    }
    public String getEndTime() {
        return mEndTime;
    }

    public void setProgramID(String pid) {
        mProgramID = pid;
    }
    public void setProgramName(String name) {
        mProgramName = name;
    }
    public void setBeginTime(String time) {
        mBeginTime = time;
    }
    public void setEndTime(String time) {
        mEndTime = time;
    }
}
