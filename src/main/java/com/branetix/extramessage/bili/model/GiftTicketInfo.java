/*
 * Holds a gift voucher code and its used flag, which is stored as an int.
 */
package com.branetix.extramessage.bili.model;

import java.io.Serializable;

/**
 * 礼品券相关信息
 */

public class GiftTicketInfo implements Serializable {

    private String code;
    private int hasUsed;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Only 1 counts as used; 0 or any other value gives false.
     */
    public boolean isHasUsed() {
        return hasUsed == 1;
    }

    public void setHasUsed(int hasUsed) {
        this.hasUsed = hasUsed;
    }
}
