// Stand-in for the platform SDK's (com.obratix.android) event and pay reporting to its server:
// there is no such server here, so reports go to the log.
package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.utils.LogUtils;

public class DataReporter {
    public DataReporter(Context context) {
    }

    public DataReporter(Context context, String serverId, String merchantId, String appId, String uid, String sdkTag,
                        String version, String channel, String gameKey) {
    }

    public void reportEvent(String a, String b, String c, String action, String type) {
        LogUtils.d("report event", action, type, a, b, c);
    }

    public void reportPay(int state, String money, String username, String role, String gameMoney, String bsTradeNo,
                          String outTradeNo, String itemName, int code) {
        LogUtils.d("report pay", String.valueOf(state), outTradeNo, bsTradeNo, money, itemName, String.valueOf(code));
    }

    public void reportPayWithUid(int state, String money, String username, String role, String gameMoney, String bsTradeNo,
                                 String outTradeNo, String itemName, int code, String uid) {
        reportPay(state, money, username, role, gameMoney, bsTradeNo, outTradeNo, itemName, code);
    }

    public void reportPayWithThirdTradeNo(int state, String money, String username, String role, String gameMoney,
                                          String bsTradeNo, String outTradeNo, String itemName, int code, String thirdTradeNo) {
        reportPay(state, money, username, role, gameMoney, bsTradeNo, outTradeNo, itemName, code);
    }
}
