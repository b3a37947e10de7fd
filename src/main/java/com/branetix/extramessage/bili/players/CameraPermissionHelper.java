/*
 * Gates the avatar photo picker of PlayerInfoEditActivity behind the camera runtime permission.
 * takePhotoWithPermission takes one of three paths: it opens the popup at once if the permission
 * is held, asks the activity for a rationale dialog, or issues the system request with code 2. The
 * activity's onRequestPermissionsResult forwards to handlePermissionResult, which opens the popup,
 * shows the denied toast or shows the never-ask-again dialog. On the rationale path the activity
 * gets a request object that either re-issues the same request or reports a denial.
 */
package com.branetix.extramessage.bili.players;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CameraPermissionHelper {

    private static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};

    static void takePhotoWithPermission(PlayerInfoEditActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
            target.showPhotoPopup();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
            target.showCameraRationale(new CameraPermissionRequest(target));
        } else {
            // Request code 2 must match the case in handlePermissionResult, or the grant result is
            // silently ignored.
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, 2);
        }
    }

    static void handlePermissionResult(PlayerInfoEditActivity target,
                                       int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showPhotoPopup();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                    target.onCameraNeverAskAgain();
                } else {
                    target.onCameraDenied();
                }
                break;
            }
            default:
                break;
        }
    }

    private static final class CameraPermissionRequest implements PermissionRequest {
        /**
         * The reference is weak so a pending rationale dialog does not keep the activity
         * reachable; proceed and cancel do nothing once it is gone.
         */
        private final WeakReference<PlayerInfoEditActivity> ref;

        private CameraPermissionRequest(PlayerInfoEditActivity target) {
            this.ref = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            PlayerInfoEditActivity target = ref.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, 2);
        }

        @Override
        public void cancel() {
            PlayerInfoEditActivity target = ref.get();
            if (target == null) return;
            target.onCameraDenied();
        }
    }
}
