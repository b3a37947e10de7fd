/*
 * Pairs a WeChat payment's info with its WepayNonCompeleteTable record so both travel as one
 * Serializable object; Java serialization succeeds only if both field objects are themselves
 * serializable at runtime.
 */
package com.branetix.extramessage.bili.model;

import com.branetix.extramessage.bili.db.table.WepayNonCompeleteTable;

import java.io.Serializable;

/**
 * 微信支付返回类
 */
public class WechatPayResult implements Serializable {
    private WeChatPayInfo weChatPayInfo;
    private WepayNonCompeleteTable nonCompleteTradeTable;

    public WeChatPayInfo getWeChatPayInfo() {
        return weChatPayInfo;
    }

    public void setWeChatPayInfo(WeChatPayInfo weChatPayInfo) {
        this.weChatPayInfo = weChatPayInfo;
    }

    public WepayNonCompeleteTable getNonCompleteTradeTable() {
        return nonCompleteTradeTable;
    }

    public void setNonCompleteTradeTable(WepayNonCompeleteTable nonCompleteTradeTable) {
        this.nonCompleteTradeTable = nonCompleteTradeTable;
    }
}
