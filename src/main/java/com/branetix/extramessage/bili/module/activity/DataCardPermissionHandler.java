package com.branetix.extramessage.bili.module.activity;

import permissions.dispatcher.PermissionUtils;

final class DataCardPermissionHandler {

    /**
     * Only request code 1 is handled. prepareSave runs when grantResults verify as granted. Any
     * other code, or a denial, does nothing.
     */
    static void handlePermissionResult(DataCardActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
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
