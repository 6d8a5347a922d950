/*
 * Holds the user's own profile summary: name, portrait, signature and three counts, for
 * activities, contributions and friends. The accessors only store and return values.
 */
package com.melnevan.ramcharity.model;

public class MyInfo {
	private String userName;
	private String portrait;
	private String signature;
	/**
	 * The counts are ints, so a count that was never set reads as 0, the same as a real count of
	 * zero; unlike the text fields, they need no parsing before being compared or added.
	 */
	private int numActivity;
	private int numContribution;
	private int numFriend;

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

	public int getNumActivity() {
		return numActivity;
	}

	public void setNumActivity(int numActivity) {
		this.numActivity = numActivity;
	}

	public int getNumContribution() {
		return numContribution;
	}

	public void setNumContribution(int numContribution) {
		this.numContribution = numContribution;
	}

	public int getNumFriend() {
		return numFriend;
	}

	public void setNumFriend(int numFriend) {
		this.numFriend = numFriend;
	}

}
