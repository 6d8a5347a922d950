/*
 * Public fields that fastjson fills by matching JSON key names.
 */
package com.melnevan.ramcharity.model;

public class CharityTopViewResponse {
    public String conName;
    public String conSubName;
    public String detailicon;//图片的id
    public String ctbtId;
}
