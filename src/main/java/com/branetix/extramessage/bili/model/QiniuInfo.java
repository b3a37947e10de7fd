package com.branetix.extramessage.bili.model;

/** Upload token for the Qiniu storage; expires_at is in epoch seconds. */
public class QiniuInfo {
    private String token;
    private String bucket;
    private long expires_at;

    public String getToken() {
        return token;
    }

    public String getBucket() {
        return bucket;
    }

    public long getExpires_at() {
        return expires_at;
    }
}
