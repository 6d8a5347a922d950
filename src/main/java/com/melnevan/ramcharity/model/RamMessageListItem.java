/*
 * Holds one message row: paging id, title, intro, detail html, event time and icon. All fields are
 * Strings that stay null until set, and the accessors only store and return values.
 */
package com.melnevan.ramcharity.model;

public class RamMessageListItem {
	private String timeId; // paging cursor
	private String title;
	private String intro;
	private String description; // html shown by RamDetailActivity
	/**
	 * eventTime is kept as the text it was given, with no parsing.
	 */
	private String eventTime;
	private String icon;

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
