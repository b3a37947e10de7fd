/*
 * Read-only holder of the signed parameters for one QQ wallet payment: app and token ids, nonce,
 * time stamp, merchant id, signature type, signature and trade number. The class declares no
 * setters, so values arrive from outside. Being Serializable, an instance can be handed on as one
 * object wherever Java serialization is accepted.
 */
package com.branetix.extramessage.bili.model;

import java.io.Serializable;

/** QQ wallet payment parameters signed by the server (qpay/sign_pay). */
public class QQPayInfo implements Serializable {
    private String appId;
    private String tokenId;
    private String nonce;
    private long timeStamp;
    private String bargainorId;
    private String sigType;
    private String sig;
    private String tradeNo;

    public String getAppId() {
        return appId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getNonce() {
        return nonce;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getBargainorId() {
        return bargainorId;
    }

    public String getSigType() {
        return sigType;
    }

    public String getSig() {
        return sig;
    }

    public String getTradeNo() {
        return tradeNo;
    }
}
