/*
 * Holds a duty's description and power plus a selection flag. Because of the
 * isSelected/setSelected names, fastjson treats the flag as the property selected.
 */
package com.melnevan.ramcharity.model;

public class AuthDuty {
	private String dutyDesc;
	private int power;

	private boolean isSelected; // 是否被选中

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getDutyDesc() {
		return dutyDesc;
	}

	public void setDutyDesc(String dutyDesc) {
		this.dutyDesc = dutyDesc;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

}
