/*
 * Holds a message's title, description and custom_content, all Strings that stay null until set;
 * because the field name has an underscore, its getter and setter carry the underscore too.
 */
package com.melnevan.ramcharity.model;

public class TransparentMessage {
	private String title;
	private String description;
	private String custom_content; // JSON text; a message with it raises the notification

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCustom_content() {
		return custom_content;
	}

	public void setCustom_content(String custom_content) {
		this.custom_content = custom_content;
	}

}
