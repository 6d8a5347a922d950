/*
 * Holds one latest-event entry, a title and its event time, both of them text that stays null
 * until set.
 */
package com.melnevan.ramcharity.model;

public class RamLatestEvent {
	private String title;
	private String eventTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

}
