/*
 * Common reply envelope. result carries nested JSON as a string, so callers must parse it again to
 * get an object.
 */
package com.melnevan.ramcharity.model;

/**
 * {"state":1,"message":"success","code":0,"result":"{\"activityId"}
 *
 */
public class APIResult {

	public int state;
	public String message;
	public int code;
	public String result;
	
}
