/*
 * Holds one message row in which msgType decides how optId and optObj are read. Every field is a
 * String that stays null until set.
 */
package com.melnevan.ramcharity.model;

public class MyMessageListItem {
	private String msgId;
	/**
	 * msgType is text, so it is tested with "1".equals(msgType) and the like; a null type matches
	 * none of the listed values.
	 */
	private String msgType; // "1" person, "2"/"3" activity, "4" fee, "5" system
	private String optId; // user id (type 1) or activity id (types 2, 3)
	private String optName;
	private String optObj; // sender avatar (type 1)
	/**
	 * created is kept as the text it was given, with no parsing.
	 */
	private String msgContent;
	private String created;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getOptId() {
		return optId;
	}

	public void setOptId(String optId) {
		this.optId = optId;
	}

	public String getOptName() {
		return optName;
	}

	public void setOptName(String optName) {
		this.optName = optName;
	}

	public String getOptObj() {
		return optObj;
	}

	public void setOptObj(String optObj) {
		this.optObj = optObj;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

}
