/*
 * Holds one participant row of an activity: history id, user id, name, portrait and a sign-in
 * flag. All fields are Strings that stay null until set.
 */
package com.melnevan.ramcharity.model;

public class PartnerListItem {
	private String actHisId; // paging cursor
	private String userId; // empty = user deleted
	private String userName;
	private String portrait;
	/**
	 * The flag stays null until set, so "1".equals(isSignIn) counts an unset flag as not signed
	 * in.
	 */
	private String isSignIn; // "1" = signed in

	public String getActHisId() {
		return actHisId;
	}

	public void setActHisId(String actHisId) {
		this.actHisId = actHisId;
	}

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

	public String getIsSignIn() {
		return isSignIn;
	}

	public void setIsSignIn(String isSignIn) {
		this.isSignIn = isSignIn;
	}

}
