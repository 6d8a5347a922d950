/*
 * Version-check reply; version and upgradeApp are text, and the three codes are ints.
 */
package com.melnevan.ramcharity.model;

public class VersionResponse {
    public  String version;
	public  String description;
	public  int newversioncode;
	public  int versioncode;//新版本支持的个版本号
    public  String upgradeApp;
    public  int compatibleVersionCode;
}
