/*
 * Holds one row of the user's own activities: id, name, picture, text, start and end times, and
 * two String flags. The accessors only store and return values.
 */
package com.melnevan.ramcharity.model;

public class MyActivityListItem {
	private String activityId;
	private String activityName;
	private String activityImg;
	private String content;
	/**
	 * The start and end times are plain text, with no parsing and no check that the end follows
	 * the start.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Both flags stay null until set, so "1".equals(isSignIn) treats an unset flag as not signed
	 * in.
	 */
	private String isSignIn; // "1" = signed in
	private String isOrganizer; // "1" = I organise it

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityImg() {
		return activityImg;
	}

	public void setActivityImg(String activityImg) {
		this.activityImg = activityImg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getIsSignIn() {
		return isSignIn;
	}

	public void setIsSignIn(String isSignIn) {
		this.isSignIn = isSignIn;
	}

	public String getIsOrganizer() {
		return isOrganizer;
	}

	public void setIsOrganizer(String isOrganizer) {
		this.isOrganizer = isOrganizer;
	}

}
