/*
 * Bean whose private fields fastjson sets through the setters. memberFee and validityDay are
 * floats, so a fractional value such as 12.5 days is kept as read rather than cut to a whole
 * number. dutyId and dutyDesc are plain strings.
 */
package com.melnevan.ramcharity.model;

public class MyValidity {
	private String userId;
	private float memberFee; // 成员费
	private String dutyId;
	private String dutyDesc; // 职位简介
	private float validityDay; // 会员有效期剩余

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public float getMemberFee() {
		return memberFee;
	}

	public void setMemberFee(float memberFee) {
		this.memberFee = memberFee;
	}

	public String getDutyId() {
		return dutyId;
	}

	public void setDutyId(String dutyId) {
		this.dutyId = dutyId;
	}

	public String getDutyDesc() {
		return dutyDesc;
	}

	public void setDutyDesc(String dutyDesc) {
		this.dutyDesc = dutyDesc;
	}

	public float getValidityDay() {
		return validityDay;
	}

	public void setValidityDay(float validityDay) {
		this.validityDay = validityDay;
	}
}
