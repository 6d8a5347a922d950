/*
 * Bean for one contribution's details, with private fields behind getter/setter pairs that
 * fastjson uses to read and write properties. Each accessor name therefore fixes the JSON key; for
 * example, getReceiptionOrg maps to receiptionOrg as spelled. Every value is a String, money and
 * counts included.
 */
package com.melnevan.ramcharity.model;

public class CharityDetail {
    private String conName;
    private String conSubName;
    private String detailedIntro; // 类型 参与方式 捐助方式
    private String intro;
    private String icon;
    private String count;
    private String receiptionOrg; // 收款单位
    private String timeAndMoney;  //时间及金额
    /**
     * Although this is an amount, it is a String, so 5000 arrives as "5000" and must be parsed
     * before any arithmetic.
     */
    private String targetPrice;    //筹款目标(单位：元)
    private String raisedPublic;
    private String hasPrice;
    private String total;
    private String detail;
    private String feedbackOrg;


    /**
     * The accessors below are not in field order. A new property needs both a getter and a setter
     * for fastjson to write and read it.
     */
    public String getFeedbackOrg() {
		return feedbackOrg;
	}

	public void setFeedbackOrg(String feedbackOrg) {
		this.feedbackOrg = feedbackOrg;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getHasPrice() {
		return hasPrice;
	}

	public void setHasPrice(String hasPrice) {
		this.hasPrice = hasPrice;
	}

	public String getConName() {
        return conName;
    }

    public void setConName(String conName) {
        this.conName = conName;
    }

    public String getConSubName() {
        return conSubName;
    }

    public void setConSubName(String conSubName) {
        this.conSubName = conSubName;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getDetailedIntro() {
        return detailedIntro;
    }

    public void setDetailedIntro(String detailedIntro) {
        this.detailedIntro = detailedIntro;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getReceiptionOrg() {
        return receiptionOrg;
    }

    public void setReceiptionOrg(String receiptionOrg) {
        this.receiptionOrg = receiptionOrg;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getTargetPrice() {
        return targetPrice;
    }

    public void setTargetPrice(String targetPrice) {
        this.targetPrice = targetPrice;
    }

    public String getRaisedPublic() {
        return raisedPublic;
    }

    public void setRaisedPublic(String raisedPublic) {
        this.raisedPublic = raisedPublic;
    }

    public String getTimeAndMoney() {
        return timeAndMoney;
    }

    public void setTimeAndMoney(String timeAndMoney) {
        this.timeAndMoney = timeAndMoney;
    }
}
