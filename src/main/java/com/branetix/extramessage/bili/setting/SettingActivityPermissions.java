package com.branetix.extramessage.bili.setting;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class SettingActivityPermissions {

    private static final String[] writeStoragePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void handlePermissionResult(SettingActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                //权限授予
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkUpdateWithPermission();
                } else {
                    if(!PermissionUtils.shouldShowRequestPermissionRationale(target,writeStoragePermissions)){
                        target.onStoragePermissionNeverAskAgain();
                    }else{
                        target.onStoragePermissionDenied();
                    }
                }
                break;
        }
    }
}
