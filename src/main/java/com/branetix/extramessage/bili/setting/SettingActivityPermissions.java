/*
 * Gates SettingActivity's update check behind the write-storage runtime permission.
 * requestStoragePermission either calls checkUpdateWithPermission at once or asks the system under
 * request code 3. handlePermissionResult receives the activity's permission result and routes the
 * answer to the grant, denied or never-ask-again callback.
 */
package com.branetix.extramessage.bili.setting;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SettingActivityPermissions {

    private static final String[] writeStoragePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(SettingActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, writeStoragePermissions)) {
            target.checkUpdateWithPermission();
        } else {
            ActivityCompat.requestPermissions(target, writeStoragePermissions, 3);
        }
    }

    static void handlePermissionResult(SettingActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Code 3 must match the code passed to requestPermissions above; results for any other
            // code are ignored.
            case 3:
                //权限授予
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkUpdateWithPermission();
                } else {
                    // After a refusal, a false rationale flag means the user chose
                    // never-ask-again.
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
