package com.branetix.extramessage.bili.busevents;

/** Posted when WeChat returns from a payment; the order is then queried on the server. */
public class WechatPayResultEvent {
}
