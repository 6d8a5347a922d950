/*
 * Holds a single title string, which stays null until setTitle is called.
 */
package com.melnevan.ramcharity.model;

public class Information {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
