/*
 * Plain holder for an order's pay fields, filled and read one by one through setters and getters
 * with no checks, so any field may be null.
 */
package com.zendarel.pptruan.model;

/**
 * The WeChat pay parameters of an order.
 */
public class WxPayBean {
    private String appId;
    private String nonceStr;
    /**
     * A Java field cannot be named package, a reserved word, so this value goes by package1 in its
     * getter and setter.
     */
    private String package1;
    private String partnerid;
    private String prepayid;
    /**
     * Kept as a String, so no numeric range is checked.
     */
    private String timeStamp;
    /**
     * Stored as given; nothing here computes or verifies it.
     */
    private String sign;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getPackage1() {
        return package1;
    }

    public void setPackage1(String package1) {
        this.package1 = package1;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
