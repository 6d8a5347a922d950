package com.melnevan.ramcharity.model;

public class MyFriends {
	private String userId;
	private String userName;
	private String portrait;
	private String signature;
	private String time;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * The row shown in MyFriendActivity: the signature as desc, time when there is no signature.
	 * isPredecessor is true on the predecessor tab and false on the junior tab; the code shows
	 * nothing that differs between them, so both rows are built alike.
	 */
	public MyFriendsListItem toMyFriendsListItem(boolean isPredecessor) {
		MyFriendsListItem item = new MyFriendsListItem();
		item.setUserId(userId);
		item.setUserName(userName);
		item.setPortrait(portrait);
		item.setDesc(signature);
		item.setTime(time);
		return item;
	}
}
