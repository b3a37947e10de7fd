/*
 * Requests one Android runtime permission at a time, picked by its index in a fixed nine-entry
 * table, and tells a listener only when that permission is already held. Below API 23 it reports
 * success at once. From 23 up it checks the permission and, if it is missing, either asks the
 * system directly or first shows an explanation dialog whose OK button asks the system. The result
 * of a system request goes to the activity's own permission-result callback, not to the listener.
 * One static field holds the current explanation dialog.
 */
package com.branetix.extramessage.bili.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.MaterialDesignDialogView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PermissionHelper {
    /**
     * The index is the request code: 0 is RECORD_AUDIO and 8 is WRITE_EXTERNAL_STORAGE. The
     * R.array.permissions text array is read with the same index, so it needs an entry for every
     * index that is used.
     */
    private static final String[] PERMISSIONS = {
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.GET_ACCOUNTS,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public interface PermissionGrantedListener {
        void onPermissionGranted(@PermissionResultCode int requestCode);
    }

    /**
     * Source-retention marker with no range attached, so nothing checks values at compile time.
     * requestPermission checks the range at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionResultCode {}

    /**
     * Shared by all calls and activities. Each rationale request replaces it with a new dialog.
     */
    private static MaterialDialog dialog;

    private static void notifyGranted(final PermissionGrantedListener permissionListener, @PermissionResultCode final int requestCode) {
        if (permissionListener != null)
            permissionListener.onPermissionGranted(requestCode);
    }

    public static void requestPermission(final Activity activity, @PermissionResultCode final int requestCode, final PermissionGrantedListener permissionListener) {
        if (activity != null) {
            // For example, 9 or -1 is logged and dropped without calling the listener.
            if (requestCode < 0 || requestCode >= PERMISSIONS.length) {
                Logger.ds("requestPermission illegal requestCode:" + requestCode);
                return;
            }
            final String permission = PERMISSIONS[requestCode];
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // Android23以下，默认全部已经获取，请在AndroidManifest.xml中声明
                notifyGranted(permissionListener, requestCode);
            } else { // 6.0以上才适配权限，6.0以下的在AndroidManifest.xml中声明
                int status;
                // If the check throws, the request is abandoned and the listener is not called.
                try {
                    status = ActivityCompat.checkSelfPermission(activity, permission);
                } catch (RuntimeException e) {
                    Logger.ds("权限error: " + e);
                    return;
                }
                if (status != PackageManager.PERMISSION_GRANTED) {
                    Logger.ds("权限: ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
                    // True after an earlier refusal where the user did not choose never to be
                    // asked again. In that case the explanation is shown before the system prompt.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        showRationaleDialog(activity, requestCode, permission);
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                    }
                } else {
                    notifyGranted(permissionListener, requestCode);
                }
            }
        }
    }

    private static void showRationaleDialog(final Activity activity, final int requestCode, final String permission) {
        final String[] permissions = activity.getResources().getStringArray(R.array.permissions);
        String title;
        String okText;
        String content;
        // 8 gets its own title and OK label and shows the array text without the "建议: " prefix.
        if (requestCode == 8) { // WRITE_EXTERNAL_STORAGE
            title = "无SD卡访问权限";
            okText = "打开";
            content = permissions[requestCode];
        } else {
            title = "需要权限";
            okText = "确定";
            content = "建议: " + permissions[requestCode];
        }

        MaterialDesignDialogView.DialogClickListener clickListener = new MaterialDesignDialogView.DialogClickListener() {
            @Override
            public boolean onPositiveClick() {
                // Asks the system only after the user accepts the explanation. Cancelling closes
                // the dialog and requests nothing.
                ActivityCompat.requestPermissions(
                    activity,
                    new String[]{permission},
                    requestCode);
                Logger.ds("showMessageDialog requestPermissions:" + permission);
                // Reads the static field at click time, which is the dialog created below for this
                // call.
                dialog.dismiss();
                return true;
            }

            @Override
            public boolean onNegativeClick() {
                dialog.dismiss();
                return true;
            }
        };

        // The dialog is built again on each call, with the title, text and click listener for
        // this request and activity.
        UIHelper.safeOpenOrDismissDialog(dialog, false);
        dialog = MaterialDialog
            .create(activity, title, content, 0, clickListener)
            .setOkText(okText)
            .setCancelText("取消");
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.showSafely();
    }
}
