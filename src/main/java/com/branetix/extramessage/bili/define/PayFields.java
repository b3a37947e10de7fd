/*
 * Maps the resultStatus strings of Alipay to the messages shown to the user.
 */
package com.branetix.extramessage.bili.define;

/**
 * Alipay result codes.
 */
public class PayFields {

    /** The text shown for an Alipay resultStatus. */
    public static String getResultMessage(String resultStatus) {
        // A missing status gets its own message before the switch, because switching on a null
        // String throws.
        if (resultStatus == null) {
            return "支付结果未知";
        }
        switch (resultStatus) {
            case "9000":
                return "支付成功";
            case "8000":
                return "正在处理中";
            case "4000":
                return "订单支付失败";
            case "5000":
                return "重复请求";
            case "6001":
                return "用户中途取消";
            case "6002":
                return "网络连接出错";
            case "6004":
                return "支付结果未知，请查询订单状态";
            // Any code not listed, for example "7000", gets the general failure message.
            default:
                return "支付失败";
        }
    }
}
