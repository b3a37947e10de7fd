// Stand-in for the platform SDK's (com.obratix.android) log helper.
package com.obratix.android.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    public static void d(String... parts) {
        Log.d("ObraTix", TextUtils.join(" ", parts));
    }

    public static void printExceptionStackTrace(Exception e) {
        Log.w("ObraTix", e);
    }
}
