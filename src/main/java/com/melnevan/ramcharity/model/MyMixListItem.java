/*
 * Holds one row of a mixed list that uses the same set of fields for both kinds of entry; the
 * accessors only store and return values.
 */
package com.melnevan.ramcharity.model;

public class MyMixListItem {
	/**
	 * type stays null until set, so a null-safe test such as "2".equals(type) treats an unset row
	 * as neither kind.
	 */
	private String type; // "1" activity, "2" charity
	private String id; // activity id or charity id (ctbtId)
	private String title;
	private String content;
	private String startTime;
	private String img;
	/**
	 * numPartner is text and stays null until set.
	 */
	private String numPartner;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getNumPartner() {
		return numPartner;
	}

	public void setNumPartner(String numPartner) {
		this.numPartner = numPartner;
	}

}
