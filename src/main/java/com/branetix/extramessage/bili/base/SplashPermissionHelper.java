/*
 * Runs the storage-permission step of the update flow for SplashScreenActivity.
 * checkStoragePermission either goes straight to downloadUpdate, shows the activity's rationale
 * dialog, or asks the system with request code 0. handlePermissionResult reads the answer that the
 * activity forwards from onRequestPermissionsResult. The rationale callback holds the activity
 * weakly, so a dialog answered after the activity is gone does nothing.
 */
package com.branetix.extramessage.bili.base;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SplashPermissionHelper {
    /**
     * The one permission used for the check, the rationale test and both request calls, so all
     * three stay in step.
     */
    private static final String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    static void checkStoragePermission(SplashScreenActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, storagePermissions)) {
            activity.downloadUpdate();
        } else {
            // Android reports that a rationale should be shown only after an earlier denial
            // without "don't ask again", so a first-time request goes straight to the system
            // prompt.
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                StoragePermissionCallback callback = new StoragePermissionCallback(activity);
                activity.showPermissionRationale(callback);
            } else {
                ActivityCompat.requestPermissions(activity, storagePermissions, 0);
            }
        }
    }

    static void handlePermissionResult(SplashScreenActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Request code 0 is the one passed by both request calls in this class; any other code
            // is ignored.
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.downloadUpdate();
                } else {
                    // After a denial, no rationale means the user chose "don't ask again", so the
                    // activity offers the settings screen instead of just quitting.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                        activity.onStoragePermissionNeverAskAgain();
                    } else {
                        activity.onStoragePermissionDenied();
                    }
                }
                break;

            default:
                break;
        }
    }

    private static final class StoragePermissionCallback implements PermissionRequest {
        /**
         * A weak reference, so a pending rationale dialog does not keep a destroyed activity
         * alive; both callbacks do nothing once it has been collected.
         */
        private final WeakReference<SplashScreenActivity> activityRef;

        private StoragePermissionCallback(SplashScreenActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            SplashScreenActivity activity = this.activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, storagePermissions, 0);
            }
        }

        @Override
        public void cancel() {
            SplashScreenActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.onStoragePermissionDenied();
            }
        }
    }
}
