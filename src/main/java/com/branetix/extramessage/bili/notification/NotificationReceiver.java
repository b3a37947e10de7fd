/*
 * Turns an offline-message broadcast into one status-bar notification. onReceive acts only on the
 * "show_notification" action and does nothing while the app is in the foreground. Otherwise it
 * checks the "notification_on_off" preference before reading the serialized "offlineList" extra.
 * showOfflineNotifications picks one message and a count from that list, and showNotification
 * builds a notification whose tap reopens SplashScreenActivity.
 */
package com.branetix.extramessage.bili.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.base.SplashScreenActivity;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.newmodel.IMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.util.List;
import java.util.UUID;

/**
 * @des  用于处理离线通知的接收
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.ds("收到离线通知了...");
        Logger.getInstance().info("NotificationReceiver", "接受到通知  >>> action = " + intent.getAction());
        // Starts as true, so if reading the preference below throws, notifications are still
        // shown.
        boolean isOpen = true;
        if (TextUtils.equals(intent.getAction(), "show_notification")) { // 判断是否是显示通知的广播
            if (isAppInForeground(context)) {   // 处于前台
                Logger.getInstance().info("NotificationReceiver", "程序在前台");
            } else {    // 处于后台/未运行

                // 判断通知是否开启
                try {
                    isOpen = PrefsStore.getBoolean("notification_on_off", true);
                    Logger.getInstance().info("NotificationReceiver", "开启通知？  >>>  " + isOpen);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isOpen) {
                    if (intent.hasExtra("offlineList")) {
                        Logger.getInstance().info("NotificationReceiver", "有offline数据");
                        List<BaseChatMessage> offlineList = (List<BaseChatMessage>) intent
                                .getSerializableExtra("offlineList");
                        showOfflineNotifications(offlineList, context);
                    } else {
                        Logger.getInstance().info("NotificationReceiver", "不存在offline数据");
                    }
                }
            }
        }
    }

    /**
     * 显示离线通知
     *
     * @param offlineList 离线消息列表
     * @param context     上下文
     */
    private void showOfflineNotifications(List<BaseChatMessage> offlineList, Context context) {
        // Any exception here, including one from a null list, is caught and only printed, so the
        // broadcast ends without a notification.
        try {
            // The cutoff is 30 seconds after now, so messages stamped slightly in the future still
            // qualify; the loop keeps the last qualifying entry in list order, not the one with
            // the latest time.
            long timeGap = System.currentTimeMillis() + 30000;  // 离现在开始30秒的数据
            int number = 0; // 离线消息数
            BaseChatMessage chatContents = null;
            for (int i = 0; i < offlineList.size(); i++) {
                BaseChatMessage messageItem = offlineList.get(i);
                // 取最后一条显示时间不晚于 timeGap 的消息
                if (messageItem.getDisPlayTime() <= timeGap) {
                    chatContents = messageItem;
                }
            }
            if (chatContents != null) {
                // The count shown is this index plus one, the number of entries up to the chosen
                // message. Example: three messages all timed before the cutoff give chatContents =
                // item 2, number = 2, count 3. If none qualifies or the list is empty,
                // chatContents stays null and showNotification posts nothing.
                number = offlineList.indexOf(chatContents);
            }
            showNotification(chatContents, number + 1, context, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示通知栏通知
     */
    private void showNotification(BaseChatMessage messageItem, int count, Context context, long delayTime) {
        if (messageItem != null) {
            // A random id per call means each notification is added beside earlier ones instead of
            // replacing them.
            int notificationID = UUID.randomUUID().hashCode(); //此次push通知的唯一id 为了防止多个通知的唯一性
            String messageContent;
            IMessage.Language language = messageItem.getLanguage();
            // The text falls back to the notification_title string when the message has no
            // contents in its own language.
            if (TextUtils.isEmpty(messageItem.getContents(language)))
                messageContent = StringUtil.getResourceString(R.string.notification_title);
            else
                messageContent = messageItem.getContents(language);
            // With more than one message, the count and the text are combined through the
            // notification_message_count format string, count first.
            if (count > 1) {
                messageContent = StringUtil.getResourceStringAndFormat(R.string.notification_message_count, count, messageContent);
            }
            String title = EXmsgApp.getInstance().getResources().getString(R.string.app_name);
            String msgContent = messageContent;
            // 创建点击通知后进入Activity
            Intent notificationIntent = new Intent(EXmsgApp.getInstance(), SplashScreenActivity.class);
            notificationIntent.setAction("android.intent.action.MAIN");
            notificationIntent.addCategory("android.intent.category.LAUNCHER");
            // The extra tells SplashScreenActivity it was opened from a notification; SINGLE_TOP
            // and REORDER_TO_FRONT favour bringing an existing instance forward over stacking
            // another.
            notificationIntent.putExtra("isNotificationOpen", true);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            long when = System.currentTimeMillis();
            // The request code is fixed, so all these notifications share one PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes its extras each time rather than keeping the old ones.
            PendingIntent itPending = PendingIntent.getActivity(context,
                    R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager mTrayManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // setWhen shows a time delayTime ms after now (3000 ms when called from
            // showOfflineNotifications); posting itself is not delayed. Auto-cancel removes the
            // notification once tapped.
            Notification notification = new NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon))
                    .setSmallIcon(R.mipmap.app_icon)
                    .setContentText(msgContent) //通知的内容
                    .setContentTitle(title) //通知的标题
                    .setContentIntent(itPending)
                    .setWhen(when + delayTime) //时间戳
                    .build();
            Logger.getInstance().info("NotificationReceiver", "通知栏service接收");
            mTrayManager.notify(notificationID, notification);
        }
    }

    /**
     * 判断程序是非在前台运行
     *
     * @return true  程序在前台运行, {@code false}  程序在后台运行
     */
    private static boolean isAppInForeground(Context mContext) {
        return ToolUtil.isTopApp(mContext);
    }
}
