/*
 * Holds a user's profile: name, portrait, sex code, area, duty, signature, address and phone. All
 * fields are Strings that stay null until set, and the accessors only store and return values.
 */
package com.melnevan.ramcharity.model;

public class PersonInfo {
	private String userName;
	private String portrait;
	/**
	 * Unlike the int gender in MyselfDetail, sex is text, so the test is "1".equals(sex); null or
	 * any other value is not male.
	 */
	private String sex; // "1" = male
	private String areaName;
	private String dutyDesc;
	private String signature;
	private String addr;
	private String phone;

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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getDutyDesc() {
		return dutyDesc;
	}

	public void setDutyDesc(String dutyDesc) {
		this.dutyDesc = dutyDesc;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
