/*
 * A user id with a portrait value, filled by name from JSON.
 */
package com.melnevan.ramcharity.model;

public class CommentAvatar {
    public String userId;
    public String portrait;
}
