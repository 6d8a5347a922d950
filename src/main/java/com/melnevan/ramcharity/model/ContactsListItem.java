/*
 * Holds one contacts row: the user's id, name, portrait, area and duty text. Each field is a
 * String that stays null until its setter is called, and the accessors only store and return
 * values, with no checks or conversion.
 */
package com.melnevan.ramcharity.model;

public class ContactsListItem {
	private String userId;
	private String userName;
	private String portrait;
	private String areaName;
	private String dutyDesc;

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

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getDutyDesc() {
		return dutyDesc;
	}

	public void setDutyDesc(String dutyDesc) {
		this.dutyDesc = dutyDesc;
	}

}
