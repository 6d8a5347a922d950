/*
 * Holds one of the user's charity rows: id, name, intro, icon, start time, contribution total and
 * a finished flag. The accessors only store and return values.
 */
package com.melnevan.ramcharity.model;

public class MyCharityListItem {
	private String ctbtId;
	private String conName;
	private String intro;
	private String icon;
	private String startTime;
	/**
	 * total is text, so summing contributions means parsing each one to a number first.
	 */
	private String total; // my contribution
	/**
	 * The flag stays null until set, so "1".equals(isOver) treats an unset flag as not finished.
	 */
	private String isOver; // "1" = finished

	public String getCtbtId() {
		return ctbtId;
	}

	public void setCtbtId(String ctbtId) {
		this.ctbtId = ctbtId;
	}

	public String getConName() {
		return conName;
	}

	public void setConName(String conName) {
		this.conName = conName;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getIsOver() {
		return isOver;
	}

	public void setIsOver(String isOver) {
		this.isOver = isOver;
	}

}
