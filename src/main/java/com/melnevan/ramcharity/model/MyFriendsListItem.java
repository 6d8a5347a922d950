/*
 * Holds one displayed friend row: id, name, portrait, a desc line and a time line. Every field is
 * a String that stays null until its setter runs, and the accessors only store and return values.
 */
package com.melnevan.ramcharity.model;

public class MyFriendsListItem {
	private String userId;
	private String userName;
	private String portrait;
	private String desc;
	private String time;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
