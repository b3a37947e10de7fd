/*
 * Runs DataCardActivity.prepareSave only once external-storage write access is held.
 * prepareSaveWithPermissionCheck either calls it directly or asks for the permission. The activity
 * must pass its permission result to handlePermissionResult, which runs the save when request code
 * 1 comes back granted.
 */
package com.branetix.extramessage.bili.module.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class DataCardPermissionHandler {

    /** Runs prepareSave at once when storage may be written, else asks for it with request code 1. */
    static void prepareSaveWithPermissionCheck(DataCardActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, WRITE_STORAGE_PERMISSION)) {
            target.prepareSave();
        } else {
            ActivityCompat.requestPermissions(target, WRITE_STORAGE_PERMISSION, 1);
        }
    }

    static void handlePermissionResult(DataCardActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If the permission is denied, nothing happens and the save is dropped without
                // notice. Any request code other than 1 is also ignored.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.prepareSave();
                }
                break;
        }
    }

    private static final String[] WRITE_STORAGE_PERMISSION = {
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

}
