/*
 * Asks for external storage read and write access when write access is missing. The user's answer
 * arrives in the activity's permission result callback, marked with request code 1.
 */
package com.branetix.extramessage.bili.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Asks for storage access when it is not granted yet. */
    public static void verifyStoragePermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are asked for together, though only write access was checked.
            ActivityCompat.requestPermissions(activity, STORAGE, 1);
        }
    }
}
