/*
 * Holds the trade state, order number, return code and message of a QQ wallet order query reply as
 * strings. There are no setters, so the fields can only be filled from outside the class.
 */
package com.branetix.extramessage.bili.model;

/** Server's answer to a QQ wallet order query. */
public class QQOrderQueryResult {
    private String trade_state;
    private String out_trade_no;
    private String retcode;
    private String return_msg;

    public String getTrade_state() {
        return trade_state;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getRetcode() {
        return retcode;
    }

    public String getReturn_msg() {
        return return_msg;
    }
}
