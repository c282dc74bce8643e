/*
 * Holds one reply from the TV about the device and where it is: a return code, a MAC, a user
 * account, a version, a state and three integer location levels. Each field has a plain getter and
 * setter with no checks, so an unset int reads as 0 and an unset string as null.
 */
package com.evteren.phoneepg.db.protocal;

/**
 * The TV's device and location reply (40063); province is the location code.
 */
public class LocalCode {

	/**
	 * Stored as given; nothing here decides which return codes mean success.
	 */
	private int returnCode;
	private String mac;
	private String userAccount;
	private String version;
	private int state;
	private int province;
	private int city;
	private int street;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public int getStreet() {
		return street;
	}

	public void setStreet(int street) {
		this.street = street;
	}
}
