/*
 * One row of a history that mixes activities and contributions. type says which kind it is, and
 * the meaning of con_sub_name and signInTime changes with it, as their notes say. The accessor
 * getCon_sub_name keeps the underscore, so the JSON key con_sub_name maps directly.
 */
package com.melnevan.ramcharity.model;

public class PersonInfoHistoryListItem {
	private int position;
	private String signInTime; // type = activity 时参与时间 type = contribution 时捐助时间(yyyy-MM-dd)
	private String activityName; // 活动主题
	private String con_sub_name; // type = activity 时活动主题 type = contribution 时捐助主题
	private String type; // activity or contribution

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getSignInTime() {
		return signInTime;
	}

	public void setSignInTime(String signInTime) {
		this.signInTime = signInTime;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getCon_sub_name() {
		return con_sub_name;
	}

	public void setCon_sub_name(String con_sub_name) {
		this.con_sub_name = con_sub_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
