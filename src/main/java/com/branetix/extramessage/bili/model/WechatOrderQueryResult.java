package com.branetix.extramessage.bili.model;

/** Server's answer to a WeChat order query. */
public class WechatOrderQueryResult {
    private String trade_state;
    private String out_trade_no;

    public String getTrade_state() {
        return trade_state;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }
}
