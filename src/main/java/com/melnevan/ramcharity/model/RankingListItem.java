/*
 * Holds one ranking row: user id, nickname, portrait, a total kept as text, and a row number.
 */
package com.melnevan.ramcharity.model;

public class RankingListItem {
	private String userId;
	private String nickname;
	private String portrait;
	private String total;
	/**
	 * rownum is an int that starts at 0 when never set, while total stays null; neither value is
	 * computed from the other here.
	 */
	private int rownum;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public int getRownum() {
		return rownum;
	}

	public void setRownum(int rownum) {
		this.rownum = rownum;
	}

}
