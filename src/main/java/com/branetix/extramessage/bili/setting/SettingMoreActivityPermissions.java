/*
 * Runs the write-storage permission flow for SettingMoreActivity's update check.
 * requestStoragePermission calls checkUpdateWithPermission at once when the permission is granted,
 * shows the activity's rationale dialog when the system says one is due, and otherwise asks under
 * request code 4. handlePermissionResult receives the activity's forwarded result and picks grant,
 * denial or never-ask-again. The rationale path passes a PermissionRequestHandler: proceed issues
 * the same request, and cancel reports denial.
 */
package com.branetix.extramessage.bili.setting;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SettingMoreActivityPermissions {
    private static final String[] writeStoragePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(SettingMoreActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, writeStoragePermissions)) {
            target.checkUpdateWithPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, writeStoragePermissions)) {
            target.showRationale(new SettingMoreActivityPermissions.PermissionRequestHandler(target));
        } else {
            // Code 4 must stay the same here, in handlePermissionResult and in
            // PermissionRequestHandler.proceed.
            ActivityCompat.requestPermissions(target, writeStoragePermissions, 4);
        }
    }


    static void handlePermissionResult(SettingMoreActivity target, int requestCode, int[] grantResults) {

        switch (requestCode) {
            case 4:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkUpdateWithPermission();
                } else {
                    // After a refusal, a false rationale flag means never-ask-again was chosen, so
                    // the user is offered the settings page instead of a plain toast.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, writeStoragePermissions)) {
                        target.onUpdatePermissionNeverAskAgain();
                    } else {
                        target.onUpdatePermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity only weakly, so a pending rationale dialog does not keep it alive;
     * proceed and cancel do nothing once it has been collected.
     */
    private static final class PermissionRequestHandler implements PermissionRequest {
        private final WeakReference<SettingMoreActivity> weakTarget;

        private PermissionRequestHandler(SettingMoreActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            SettingMoreActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, SettingMoreActivityPermissions.writeStoragePermissions, 4);
            }
        }

        @Override
        public void cancel() {
            SettingMoreActivity target = weakTarget.get();
            if (target != null) {
                target.onUpdatePermissionDenied();
            }
        }
    }
}
