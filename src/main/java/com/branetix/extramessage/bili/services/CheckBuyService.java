/*
 * Runs a login-and-sync check on a background thread each time the service is started, then arms a
 * one-shot wakeup alarm 15 minutes later that broadcasts to CheckBuyReceiver. When the local
 * player is logged in and prefs show either no sync yet or a pending restore request, it clears
 * the request flag and calls UnlockManager.hasUnlocked(null) to sync account data.
 */
package com.branetix.extramessage.bili.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.UnlockManager;
import com.branetix.extramessage.bili.manager.TaskExecutor;
import com.branetix.extramessage.bili.notification.CheckBuyReceiver;
import com.branetix.extramessage.bili.util.Logger;

public class CheckBuyService extends Service{
    private int runCount = 0;
    @Override
    public IBinder onBind(Intent intent) {
        Logger.d("onBind: \u7ed1\u5b9a\u4e3a\u7a7a");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runCount++;
                checkLoginAndRestore();
            }
        });

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        int laterMin = 15;// 延迟执行15分钟
        // 15 * 60 * 1000 gives 900000 ms, well inside int range. It is measured on the
        // elapsed-realtime clock, so time in deep sleep counts and the device wakes when the alarm
        // is due.
        long laterTime = laterMin * 60 * 1000;// 分钟数转成 毫秒
        long triggerAtTime = SystemClock.elapsedRealtime() + laterTime;
        // Request code 0 and the same explicit intent give the same PendingIntent on every start,
        // so each new set replaces the pending alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(CheckBuyService.this, 0, new Intent(CheckBuyService.this, CheckBuyReceiver.class), 0);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);

        return super.onStartCommand(intent, flags, startId);
    }

    private void checkLoginAndRestore(){
        boolean hasSync = PrefsStore.getBoolean("has_sync", false);
        // needRestoreByTicket defaults to true, so a logged-in player with no stored flag is
        // synced on the first check. The flag is cleared before the sync call, so a failed sync is
        // not retried here unless other code sets it back.
        boolean needRestore = PrefsStore.getBoolean("needRestoreByTicket", true);
        if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()){// 账号已经登陆
            Logger.getInstance().info("\u5df2\u7ecf\u767b\u5f55\u4e86");
            if (!hasSync || needRestore) { // 没有同步过 或者 需要重新同步数据
                PrefsStore.putBoolean("needRestoreByTicket", false);
                Logger.ds("checkLogin: \u6ca1\u6709\u540c\u6b65\u8fc7/\u9700\u8981\u540c\u6b65 \u6295\u5582\u8bb0\u5f55");
                UnlockManager.hasUnlocked(null);// 同步账号数据
            }
        }else {
            Logger.getInstance().info("\u8fd8\u6ca1\u6709\u767b\u5f55");
        }
    }
}
