/*
 * Relaunches the app after the device boots: onReceive logs every broadcast, and only when the
 * action equals the boot-completed string does it start SplashScreenActivity.
 */
package com.branetix.extramessage.bili.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branetix.extramessage.bili.base.SplashScreenActivity;
import com.branetix.extramessage.bili.util.Logger;

/**
 * @des  接受到广播并开启
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    String bootAction = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.ds("收到广播了...");
        if (intent.getAction().equals(bootAction)) {    // 开机启动
            Logger.ds("启动 异次元通讯 ...");
            Intent mainActivityIntent = new Intent(context, SplashScreenActivity.class);  // 要启动的Activity
            // A receiver's Context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainActivityIntent);
        }
    }
}
