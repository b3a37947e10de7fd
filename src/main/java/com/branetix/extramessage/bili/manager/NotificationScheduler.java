/*
 * Schedules one broadcast alarm that hands a batch of offline chat messages to
 * NotificationReceiver at the display time of the first message. The public entry point checks the
 * list and the "notification_on_off" preference, which defaults to on. It then copies the messages
 * into an ArrayList and passes the copy on. The private method builds the "show_notification"
 * intent and registers it with AlarmManager.
 */
package com.branetix.extramessage.bili.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;
import com.branetix.extramessage.bili.notification.NotificationReceiver;
import com.branetix.extramessage.bili.util.DateUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线消息通知的定时调度
 */
public class NotificationScheduler {

    public static void scheduleOfflineNotifications(List<BaseChatMessage> messages) {
        // Nothing is scheduled when the list is null or empty, or when the user has switched
        // notifications off.
        if (!ToolUtil.isListEmpty(messages) && PrefsStore.getBoolean(
                "notification_on_off", true)) {
            // The copy is an ArrayList, so the Serializable cast on the intent extra works
            // whatever List type the caller passed, and later changes to the caller's list do not
            // reach the alarm.
            List<BaseChatMessage> list = new ArrayList<>();
            list.addAll(messages);
            scheduleAlarm(list);
        }
    }

    private static void scheduleAlarm(List<BaseChatMessage> messages) {
        if (ToolUtil.isListEmpty(messages)) {
            return;
        }
        try {
            AlarmManager alarmMgr = (AlarmManager) EXmsgApp.getInstance().getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(EXmsgApp.getInstance(), NotificationReceiver.class);
            alarmIntent.setAction("show_notification");
            alarmIntent.putExtra("offlineList", (Serializable) messages);
            // Only the first message's time is used, so the caller's list order decides when the
            // whole batch is shown.
            long showTime = messages.get(0).getDisPlayTime();

            // Request code 0 with FLAG_UPDATE_CURRENT matches the same PendingIntent on every
            // call. A new batch therefore replaces the extras and the pending alarm of the
            // previous one instead of adding a second alarm.
            PendingIntent alarmPi = PendingIntent.getBroadcast(EXmsgApp.getInstance(), 0, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC fires by wall-clock time without waking the device. API 23+ uses
            // setExactAndAllowWhileIdle so it can still fire in Doze, 19 to 22 use setExact to
            // keep the exact time, and older releases use set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC, showTime, alarmPi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC, showTime, alarmPi);
            } else {
                alarmMgr.set(AlarmManager.RTC, showTime, alarmPi);
            }

            Logger.ds("NotificationReceiver: 创建离线消息通知  >>>  "
                    + messages.size() + " 条showtime  >>>  "
                    + DateUtil.transferLongToDate(showTime,
                            "yyyy-MM-dd HH:mm:ss"));
        } catch (Exception e) {
            // Any failure is only logged; the caller is not told that no alarm was registered.
            Logger.ds("创建离线通知error: " + e.getMessage());
        }
    }
}
