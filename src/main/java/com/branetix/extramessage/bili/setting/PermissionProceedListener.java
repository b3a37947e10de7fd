/*
 * Dialog button handler that lets the held permission request proceed when clicked; request must
 * be set first.
 */
package com.branetix.extramessage.bili.setting;

import android.content.DialogInterface;

class PermissionProceedListener implements DialogInterface.OnClickListener {
    permissions.dispatcher.PermissionRequest request;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        request.proceed();
    }
}
