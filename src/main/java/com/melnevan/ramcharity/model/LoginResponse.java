/*
 * Login reply fields; only power is numeric, the rest are strings.
 */
package com.melnevan.ramcharity.model;

public class LoginResponse {
    public String userId;
    public String userName;
	public int power; //权限
	public String ak;
	
}
