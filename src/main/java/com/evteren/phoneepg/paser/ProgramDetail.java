/*
 * Holds one programme airing as flat fields, all text except cid, with accessors that only store
 * and return them. EPGWeb.getProgramList returns a list of these, and PhoneJobsTest takes the last
 * entry for channel "81" and books it with VDUtil.appointmentProgram, passing getCname() as the
 * channel name. It then looks for the booking row whose name text equals getPn().
 */
package com.evteren.phoneepg.paser;

/**
 * One programme airing as the guide's server lists it (a program element).
 */
public class ProgramDetail {

	private String pid;
	/**
	 * pweekday and date are separate fields, so nothing here keeps them in step with each other.
	 */
	private String pweekday;
	private String date;
	private String lastupdate;
	/**
	 * pstime and pftime are kept as the text given; nothing here parses them or checks that one
	 * comes before the other.
	 */
	private String pstime;
	private String pftime;
	private String pn;
	private String cname;
	/**
	 * The only numeric field: a value never set reads as 0, where the text fields read as null.
	 */
	private int cid;
	private String epgid;
	private String ptype;
	private String precommend;
	private String pictype;
	/**
	 * picurl and spicurl are stored unchanged; no address is checked or fetched here.
	 */
	private String picurl;
	private String spicurl;
	private String fid;
	private String fid2;
	private String js;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPweekday() {
		return pweekday;
	}

	public void setPweekday(String pweekday) {
		this.pweekday = pweekday;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(String lastupdate) {
		this.lastupdate = lastupdate;
	}

	public String getPstime() {
		return pstime;
	}

	public void setPstime(String pstime) {
		this.pstime = pstime;
	}

	public String getPftime() {
		return pftime;
	}

	public void setPftime(String pftime) {
		this.pftime = pftime;
	}

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getEpgid() {
		return epgid;
	}

	public void setEpgid(String epgid) {
		this.epgid = epgid;
	}

	public String getPtype() {
		return ptype;
	}

	public void setPtype(String ptype) {
		this.ptype = ptype;
	}

	public String getPrecommend() {
		return precommend;
	}

	public void setPrecommend(String precommend) {
		this.precommend = precommend;
	}

	public String getPictype() {
		return pictype;
	}

	public void setPictype(String pictype) {
		this.pictype = pictype;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getSpicurl() {
		return spicurl;
	}

	public void setSpicurl(String spicurl) {
		this.spicurl = spicurl;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFid2() {
		return fid2;
	}

	public void setFid2(String fid2) {
		this.fid2 = fid2;
	}

	public String getJs() {
		return js;
	}

	public void setJs(String js) {
		this.js = js;
	}
}
