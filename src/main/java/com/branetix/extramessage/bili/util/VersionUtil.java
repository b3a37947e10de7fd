/*
 * Reports the installed app's version: the name comes from EXmsgApp, and the code is read from the
 * package manager for the app's own package.
 */
package com.branetix.extramessage.bili.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.branetix.extramessage.bili.base.EXmsgApp;

/**
 * The installed app's version.
 */
public class VersionUtil {

    public static String getAppVersionName() {
        return EXmsgApp.getInstance().getAppVersion();
    }

    /** The versionCode, or 0 if the package lookup fails. */
    public static int getAppVersionCode() {
        Context context = EXmsgApp.getContext();
        try {
            // Flag 0 asks for no extra package details, only the basic fields, which include
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
