package com.melnevan.ramcharity.model;

/** A nearby member: the same fields as a predecessor or junior. */
public class MyNearbyFriends extends MyFriends {

	/** The row shown in MyFriendActivity, built as for a junior. */
	public MyFriendsListItem toMyFriendsListItem() {
		return toMyFriendsListItem(false);
	}
}
