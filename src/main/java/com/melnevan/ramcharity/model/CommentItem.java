/*
 * One comment; every field, including created and anonymity, is kept as a string.
 */
package com.melnevan.ramcharity.model;

public class CommentItem {
 public String commentId;
 public String userId;
 public String userName;
 public String portrait;
 public String content;
 public String created;
 
 public String site;
 public String anonymity;
 
}
