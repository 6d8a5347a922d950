/*
 * One list row; the two flags are booleans, and everything else, including count, is text.
 */
package com.melnevan.ramcharity.model;

public class ItemCharityList {
    public String ctbtId;
    public String conName;
    public String conSubName;
    public String intro;
    public String count;
    public String icon;
    public boolean isContribute;
	public boolean isOver;
}
