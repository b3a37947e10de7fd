/*
 * Read-only holder of the parameters for one WeChat payment: app, partner and prepay ids, nonce,
 * time stamp, package, signature, trade number and extra data. Unlike QQPayInfo, the time stamp is
 * kept as a string. There are no setters, so the fields are filled from outside the class.
 */
package com.branetix.extramessage.bili.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** WeChat payment parameters signed by the server (wechat/sign_pay). */
public class WeChatPayInfo implements Serializable {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * The JSON key is "package", a Java keyword, so Gson is told to put it into packageValue.
     */
    @SerializedName("package")
    private String packageValue;
    private String sign;
    private String trade_no;
    private String extData;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public String getExtData() {
        return extData;
    }
}
