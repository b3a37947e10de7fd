// Stand-in for the QQ wallet open-pay SDK's factory: QQ is not installed here, so no payment is
// sent; a return to the pay callback screen answers a pay response whose order the game server
// then reports (unpaid unless a test's server call made it paid).
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {
    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            public boolean isMobileQQInstalled() {
                return false;
            }

            public boolean isMobileQQSupportApi(String api) {
                return false;
            }

            public boolean execApi(PayApi api) {
                return false;
            }

            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                listener.onOpenResponse(new PayResponse());
                return true;
            }
        };
    }
}
