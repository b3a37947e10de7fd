// Stand-in for the platform SDK's (com.obratix.android) error texts by code.
package com.obratix.android;

public class ErrorMessages {
    public static String get(int code) {
        switch (code) {
            case 2001: return "下单失败";
            case 3002: return "用户未登录";
            case 7004: return "订单未支付";
            case 7005: return "下单用户与当前登录用户不一致";
            default: return "未知错误";
        }
    }
}
