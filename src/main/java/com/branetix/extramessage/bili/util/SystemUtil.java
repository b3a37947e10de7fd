package com.branetix.extramessage.bili.util;

import android.os.Build;

/**
 * Facts about the device's system.
 */
public class SystemUtil {

    /** The Android release, e.g. "9". */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
