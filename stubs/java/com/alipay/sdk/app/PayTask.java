// Stand-in for the Alipay SDK's pay call: no Alipay here, so every payment answers the user
// cancelled status (6001) unless a test set it paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid;

    /** Test-only: makes payments answer success (true) or user cancelled (false). */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public PayTask(Activity activity) {
    }

    public String getVersion() {
        return "1.0";
    }

    public String pay(String orderInfo) {
        Map<String, String> r = payV2(orderInfo, true);
        return "resultStatus={" + r.get("resultStatus") + "};memo={" + r.get("memo") + "};result={}";
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> r = new HashMap<>();
        r.put("resultStatus", paid ? "9000" : "6001");
        r.put("memo", paid ? "" : "用户中途取消");
        r.put("result", "");
        return r;
    }
}
