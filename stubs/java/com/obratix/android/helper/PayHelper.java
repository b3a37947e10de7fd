// Stand-in for the platform SDK's (com.obratix.android) helper for PayPal and order errors of the
// pay screen. PayPal is not available here.
package com.obratix.android.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obratix.android.activity.PaymentActivity;

public class PayHelper {
    public static boolean payWithPaypal(String[] params, PaymentActivity activity) {
        return activity.onFailure("paypal支付失败", 6006);
    }

    // Only order error -15 comes here; the stand-in order service never answers it.
    public static void handleSubmitError(Activity activity, Bundle extras) {
    }

    // Results of PayPal screens, which the stand-in never starts.
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void release(Activity activity) {
    }
}
