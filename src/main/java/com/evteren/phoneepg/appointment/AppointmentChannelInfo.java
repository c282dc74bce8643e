/*
 * Holds one booking as six strings, set and read through plain accessors that store each value
 * exactly as given, with no parsing, trimming or range check. PhoneJobsTest builds one whose start
 * is the current minute followed by "00" and whose end is "20991231000000", adds it to
 * AppointUtil.appointP and stores it through DbSQLiter.addAppoints.
 */
package com.evteren.phoneepg.appointment;

/**
 * One booking on the TV; start and end times are yyyyMMddHHmmss digits.
 */
public class AppointmentChannelInfo {

	private String channelId;
	private String channelName;
	private String programId;
	private String programName;
	private String startTime;
	private String endTime;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
