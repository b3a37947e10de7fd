package com.branetix.extramessage.bili.model;

/** biz_content of the Alipay order the server signed. */
public class AliOrderResult {
    private String out_trade_no;

    public String getOut_trade_no() {
        return out_trade_no;
    }
}
