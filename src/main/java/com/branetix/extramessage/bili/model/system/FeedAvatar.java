/*
 * Plain data holder for an avatar purchase: a purchase time as a long, an avatar level string and
 * a transaction id, with getters and setters and no logic.
 */
package com.branetix.extramessage.bili.model.system;

public class FeedAvatar {

    private long time;//购买时间
    private String avatarLevel;
    private String transaction_id;//交易


    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAvatarLevel() {
        return avatarLevel;
    }

    public void setAvatarLevel(String avatarLevel) {
        this.avatarLevel = avatarLevel;
    }


    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }
}
