/*
 * Field holder that fastjson fills by matching JSON keys to field names. Only the two counts are
 * ints, so times, coordinates and numComment stay strings and need parsing before any arithmetic.
 */
package com.melnevan.ramcharity.model;

public class ActivityDetail {
    public String activityId;  //activityId
    public String activityName; //activityName
    public String startTime;
    public String endTime;
    public String addr;
    public String portrait;
    public String content;
    public String userId;
    public String userName;
    public String activityImg;
    public String applyEndTime;
    public String lat;
    public String isSignIn;
    public String isJoin;
    public int numPartner;
    public int limitCount;
    public String hostCity;
    public String lon;
    public String numComment;
}
