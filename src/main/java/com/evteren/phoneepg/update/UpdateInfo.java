/*
 * Holds the update server's answer as seven strings with plain accessors and no parsing. isDown
 * and valid stay text rather than booleans, so any check on them is a string comparison, and a
 * value never set reads as null rather than false.
 */
package com.evteren.phoneepg.update;

/**
 * The update server's answer; isDown is "true" when a newer package is offered.
 */
public class UpdateInfo {

	private String isDown;
	private String valid;
	private String id;
	private String name;
	/**
	 * level and versionName are kept as text; nothing here compares versions.
	 */
	private String level;
	private String versionName;
	private String desc;

	public String getIsDown() {
		return isDown;
	}

	public void setIsDown(String isDown) {
		this.isDown = isDown;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
