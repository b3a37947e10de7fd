/*
 * Read-only holder of the server's Alipay order-query reply. Its three fields have getters but no
 * setters, so they stay null unless a parser fills them.
 */
package com.branetix.extramessage.bili.model;

/** Server's answer to an Alipay order query. */
public class AliOrderQueryResult {
    private String trade_status;
    private String out_trade_no;
    private String send_pay_date;

    public String getTrade_status() {
        return trade_status;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getSend_pay_date() {
        return send_pay_date;
    }
}
