package com.branetix.extramessage.bili.busevents;

import com.tencent.mobileqq.openpay.data.pay.PayResponse;

/** Posted when QQ returns from a payment; the order is then queried on the server. */
public class QQPayResultEvent {
    private final PayResponse response;

    public QQPayResultEvent(PayResponse response) {
        this.response = response;
    }
}
