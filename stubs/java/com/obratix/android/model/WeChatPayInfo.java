// Stand-in for the platform SDK's (com.obratix.android) WeChat pay parameters.
package com.obratix.android.model;

public class WeChatPayInfo {
    private String appId, nonceStr, partnerId, prepayId, sign, timeStamp;

    public String getAppId() { return appId; }
    public void setAppId(String v) { appId = v; }
    public String getNonceStr() { return nonceStr; }
    public void setNonceStr(String v) { nonceStr = v; }
    public String getPartnerId() { return partnerId; }
    public void setPartnerId(String v) { partnerId = v; }
    public String getPrepayId() { return prepayId; }
    public void setPrepayId(String v) { prepayId = v; }
    public String getSign() { return sign; }
    public void setSign(String v) { sign = v; }
    public String getTimeStamp() { return timeStamp; }
    public void setTimeStamp(String v) { timeStamp = v; }

    // WeChat's fixed package value for app payments.
    public String getPackageValue() { return "Sign=WXPay"; }
}
