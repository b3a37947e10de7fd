/*
 * Starts CheckBuyService whenever any broadcast reaches this receiver; the intent's action and
 * extras are never read, and the service gets a new intent with no extras.
 */
package com.branetix.extramessage.bili.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branetix.extramessage.bili.services.CheckBuyService;

public class CheckBuyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, CheckBuyService.class);
        context.startService(serviceIntent);
    }
}
