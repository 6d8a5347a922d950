/*
 * Holds the user's editable profile detail: name, portrait, info text, birthday, gender code,
 * phone, signature and address. The accessors only store and return values.
 */
package com.melnevan.ramcharity.model;

public class MyselfDetail {
	private String userName;
	private String portrait;
	private String info;
	/**
	 * birthday is plain text, with no date parsing and no check.
	 */
	private String birthday;
	/**
	 * An int field starts at 0, which is neither 1 nor 2, so a gender that was never set matches
	 * neither code.
	 */
	private int gender; // 1 male, 2 female
	private String phone;
	private String signature;
	private String addr;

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

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

}
