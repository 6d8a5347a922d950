/*
 * Holds one activity row with its id, name, pictures, city, start time, counts and status flags;
 * the accessors only store and return values.
 */
package com.melnevan.ramcharity.model;

public class ItemActivityList {
	private String activityId;
	private String activityName;
	private String activityImg;
	private String portrait;
	private String hostCity;
	private String startTime;
	/**
	 * numPartner and numComment are text, so numPartner must be parsed to a number before it can
	 * be compared with the int limitCount.
	 */
	private String numPartner;
	/**
	 * An int field starts at 0, not -1, so an item whose limit is never set reads as a limit of 0
	 * rather than as unlimited.
	 */
	private int limitCount; // -1 = no limit
	private String numComment;
	/**
	 * The flags are Strings that stay null until set, so a null-safe test such as
	 * "1".equals(isFinished) counts an unset flag as not finished.
	 */
	private String isFinished; // "1" = finished
	private String isPartner; // "1" = I have joined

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

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getHostCity() {
		return hostCity;
	}

	public void setHostCity(String hostCity) {
		this.hostCity = hostCity;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getNumPartner() {
		return numPartner;
	}

	public void setNumPartner(String numPartner) {
		this.numPartner = numPartner;
	}

	public int getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	public String getNumComment() {
		return numComment;
	}

	public void setNumComment(String numComment) {
		this.numComment = numComment;
	}

	public String getIsFinished() {
		return isFinished;
	}

	public void setIsFinished(String isFinished) {
		this.isFinished = isFinished;
	}

	public String getIsPartner() {
		return isPartner;
	}

	public void setIsPartner(String isPartner) {
		this.isPartner = isPartner;
	}

}
