/*
 * Serializable bean for one EPG schedule entry: times, names, IDs, type and image URLs as strings,
 * plus a Bitmap and day, hour and episode fields. EPGNet fills most fields from one program
 * element's tags; ProgramManager reads weekDay, stime and ftime to choose a day and a display
 * state.
 */
package com.evteren.pip.others;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Program implements Serializable {

	/**
	 * Fixed ID for Java serialization; changing it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = -2977117760199039816L;

	// epg数据包字段说明：
	private String pid;// 记录id
	/**
	 * Compared as an integer with TimeUtil.getWeek() in getProgramState but as a raw string in
	 * getProgramsOfDay, so "03" matches day 3 in the first and fails against "3" in the second.
	 */
	private String weekDay;// 开始播出日期
	/**
	 * getBiggerTime splits this on ':' into hours and minutes, so a value like "20:30" is
	 * expected; EPGNet also derives whichHour from it.
	 */
	private String stime;// 开始播出时间
	private String ftime;// 结束播出时间
	private String name;// 节目名称
	private String epgCid;// EPG频道ID
	private String cid;// 节目对应频道号
	private String cname;
	/**
	 * EPGNet's parser never sets this field, nor whichDay or bitmap; after parsing they keep their
	 * defaults.
	 */
	private String proBrif;// 节目简介
	private String typeId;// 节目类型：0：直播；1：点播；2：录播
	private String recommend;// 节目推荐标志0：无推荐；（取值范围0—1）
	private String fid;// 正片ID 点播或录播用的片源id
	private String fid2;
	private String proPic;// 节目图片列表地址
	/**
	 * Written by both the spicurl and the purl_168 tags.
	 */
	private String proBigPic;// 节目大图地址
	private Bitmap bitmap;
	private int whichDay;// 当前日期。0表示周日~~~6周六
	/**
	 * Kept as a string, unlike whichDay, e.g. "20" for an stime of "20:30".
	 */
	private String whichHour;// 表示当前日期的当前时间段
	/**
	 * Parsed from the js tag; stays 0 when that tag is empty or absent.
	 */
	private int several;// 表示分集，只对点播的有效

	public int getSeveral() {
		return several;
	}

	public void setSeveral(int several) {
		this.several = several;
	}

	public String getProBigPic() {
		return proBigPic;
	}

	public void setProBigPic(String proBigPic) {
		this.proBigPic = proBigPic;
	}

	public String getWhichHour() {
		return whichHour;
	}

	public void setWhichHour(String whichHour) {
		this.whichHour = whichHour;
	}

	public int getWhichDay() {
		return whichDay;
	}

	public void setWhichDay(int whichDay) {
		this.whichDay = whichDay;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getProPic() {
		return proPic;
	}

	public void setProPic(String proPic) {
		this.proPic = proPic;
	}

	public String getProBrif() {
		return proBrif;
	}

	public void setProBrif(String proBrif) {
		this.proBrif = proBrif;
	}

	public String getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getFtime() {
		return ftime;
	}

	public void setFtime(String ftime) {
		this.ftime = ftime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getEpgCid() {
		return epgCid;
	}

	public void setEpgCid(String epgCid) {
		this.epgCid = epgCid;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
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

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	/**
	 * Lists every field except several; bitmap prints through Bitmap's own toString.
	 */
	@Override
	public String toString() {
		return "Program [pid=" + pid + ", weekDay=" + weekDay + ", stime="
				+ stime + ", ftime=" + ftime + ", name=" + name + ", epgCid="
				+ epgCid + ", cid=" + cid + ", cname=" + cname + ", proBrif="
				+ proBrif + ", typeId=" + typeId + ", recommend=" + recommend
				+ ", fid=" + fid + ", fid2=" + fid2 + ", proPic=" + proPic
				+ ", proBigPic=" + proBigPic + ", bitmap=" + bitmap
				+ ", whichDay=" + whichDay + ", whichHour=" + whichHour + "]";
	}

	
}
