/*
 * Keeps watch for token-invalid events and screen state changes. Starting the service registers it
 * with EventBus and with a screen broadcast receiver, and onDestroy releases both. A
 * CallTokenInvalidedEvent stops the heartbeat and posts message 0 to the main-thread handler. On
 * the first such message the handler builds or reuses a non-cancelable system-alert dialog whose
 * buttons post logout, login and data-clear events, chosen by whether the stored user_time has
 * passed. The screen receiver pauses background music on screen off, tracks the lock state in
 * prefs, and clears isFirstResume when home, recent apps or assist closes system dialogs.
 */
package com.branetix.extramessage.bili.services;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.busevents.CallLoginOutEvent;
import com.branetix.extramessage.bili.busevents.CallToClearDatasEvent;
import com.branetix.extramessage.bili.busevents.CallToShowLoginEvent;
import com.branetix.extramessage.bili.busevents.CallTokenInvalidedEvent;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.helper.MaterialDialog;
import com.branetix.extramessage.bili.manager.HeartBeatManager;
import com.branetix.extramessage.bili.manager.MusicManager;
import com.branetix.extramessage.bili.manager.TaskExecutor;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.widget.MaterialDesignDialogView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckDeviceService extends Service {
    /**
     * Static, and rewritten by every showExpiredDialog call. The dialog's button listeners read it
     * at click time to choose which events to post.
     */
    public static boolean tokenExpired = false;
    /**
     * Counts the token-invalid messages handled since the last button press. Only the first one
     * opens the dialog, later ones just log, and either button resets it to 0.
     */
    public int checkCount = 0;
    /**
     * 只在第一次收到检测消息时弹出重新登录对话框
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created with no explicit Looper while the service is built on the
            // main thread, so message 0 is handled there and the dialog is touched only on that
            // thread.
            switch (msg.what) {
                case 0:
                    checkCount++;
                    if (checkCount <= 1){
                        showExpiredDialog();
                        // The dialog is built once and reused, and the isShowing check keeps an
                        // already visible dialog from being shown again.
                        if (dialog != null && !dialog.isShowing()) {
                            Logger.d("run: \u53bb\u663e\u793a\u5427");
                            dialog.show();
                        }
                    }else {
                        Logger.ds(">> \u5f53\u524d\u68c0\u6d4b\u6b21\u6570 count: "+checkCount);
                    }
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The guard avoids the exception EventBus throws when the same subscriber registers twice,
        // since onStartCommand runs again on every start request.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        //监听锁屏亮屏广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        //注册
        registerReceiver(screenReceiver, intentFilter);

        Logger.ds("CheckDeviceService >> not doing: onStartCommand");
        return super.onStartCommand(intent, flags, startId);

    }

    private void showExpiredDialog(){
        tokenExpired = false;
        // user_time is compared with the current time in whole seconds. A value of -1 means
        // nothing is stored, which keeps the resource text and leaves tokenExpired false. For
        // example, a stored 100 with the clock at 150 s marks the token expired, while 150 against
        // 150 does not.
        int userTime = PrefsStore.getInt("user_time", -1);
        String title = StringUtil.getResourceString(R.string.dialog_invalided_token_title);
        String tips = StringUtil.getResourceString(R.string.dialog_invalided_token_content);
        Logger.ds("\u8fc7\u671f\u65f6\u95f4 user_time: "+userTime);
        if (userTime != -1){
            if (System.currentTimeMillis() / 1000 > userTime){
                title = "\u6e29\u99a8\u63d0\u793a";
                tips = "\u8d26\u53f7\u767b\u5f55\u4fe1\u606f\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55";
                tokenExpired = true;
                Logger.ds("token \u8fc7\u671f\u4e86...");
            }else {
                Logger.ds("\u5c0f\u4e8e\u6216\u7b49\u4e8e\u8fc7\u671f\u65f6\u95f4\u8868\u793a\u5728\u5141\u8bb8\u8303\u56f4\u5185\uff0c\u5373\u8fd8\u6ca1\u8fc7\u671f...");
                tokenExpired = false;
            }
        }
        // Only the first call builds the dialog, so its title and text come from that call. Later
        // calls only update tokenExpired.
        if (dialog == null) {
            dialog = MaterialDialog.create(EXmsgApp.getContext(), title, tips, 0, new MaterialDesignDialogView.DialogClickListener() {
                @Override
                public boolean onPositiveClick() {
                    // For an expired token, logout is posted with false and no data clear.
                    // Otherwise logout, the login screen and a data clear are all posted.
                    if (tokenExpired){
                        Logger.ds("\u91cd\u65b0\u767b\u9646 --- token\u8fc7\u671f\u4e86...");
                        EventBus.getDefault().post(new CallLoginOutEvent(false));
                        EventBus.getDefault().post(new CallToShowLoginEvent());
                    }else {
                        Logger.ds("\u91cd\u65b0\u767b\u9646 --- token\u53d8\u66f4\u4e86...");
                        EventBus.getDefault().post(new CallLoginOutEvent());
                        EventBus.getDefault().post(new CallToShowLoginEvent());
                        EventBus.getDefault().post(new CallToClearDatasEvent());
                    }
                    checkCount = 0;// 重新登录后,清空计数
                    return  true;
                }

                @Override
                public boolean onNegativeClick() {
                    if (tokenExpired) {
                        Logger.ds("\u53d6\u6d88 --- token\u8fc7\u671f\u4e86...");
                        EventBus.getDefault().post(new CallLoginOutEvent(false));
                    }else {
                        Logger.ds("\u53d6\u6d88 --- token\u53d8\u66f4\u4e86...");
                        EventBus.getDefault().post(new CallLoginOutEvent());
                        EventBus.getDefault().post(new CallToClearDatasEvent());
                    }
                    checkCount = 0;// 清空计数
                    return  true;
                }
            }).setOkText("\u91cd\u65b0\u767b\u5f55");
            // The dialog can't be cancelled, so the user must pick a button, and the buttons are
            // the only place checkCount is reset.
            dialog.setCancelable(false);
            // The dialog is built on the application context rather than an activity, so it needs
            // a system alert window type before it can be shown.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    Dialog dialog;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallTokenInvalidedEvent event){
        Logger.d("onEventMainThread: \u6536\u5230CallTokenInvalidedEvent\u4e86");
        // The heartbeat stops at once on the main thread. The worker task only posts message 0, so
        // the dialog logic still runs on the handler's main thread.
        HeartBeatManager.INSTANCE.stopHeartBeat();// 在失败时，停止心跳
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        });
    }

    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The reason extra tells which key closed the system dialogs. Home, recent apps and
            // assist clear isFirstResume, lock only logs, and any other or missing reason does
            // nothing.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reasonKey = "reason";
                String reasonHomeKey = "homekey";
                String reasonRecentApps = "recentapps";
                String reasonLockKey = "lock";
                String reasonAssistKey = "assist";
                String reason = intent.getStringExtra(reasonKey);
                if (reasonHomeKey.equals(reason)) {
                    clearFirstResumeFlag();
                } else if (reasonRecentApps.equals(reason)) {
                    clearFirstResumeFlag();
                } else if (reasonLockKey.equals(reason)) {
                    Logger.ds("onReceive: \u9501\u5c4f");
                } else if (reasonAssistKey.equals(reason)) {
                    clearFirstResumeFlag();
                }
            }
            // background_music_on_lock is true only between screen off and the next screen on or
            // unlock. Screen off also pauses the music.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Logger.ds("screen on");
                PrefsStore.putBoolean("background_music_on_lock", false);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Logger.ds("screen off --- \u6682\u505c\u80cc\u666f\u97f3\u4e50");
                MusicManager.INSTANCE.pauseBackgroundMusic();
                PrefsStore.putBoolean("background_music_on_lock", true);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                Logger.ds("screen unlock");
                PrefsStore.putBoolean("background_music_on_lock", false);
            }
        }
    };

    private void clearFirstResumeFlag(){
        PrefsStore.putBoolean("isFirstResume", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        EventBus.getDefault().unregister(this);
    }
}
