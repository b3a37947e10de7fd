/*
 * Sends a periodic heartbeat request from a background thread whenever the local player is logged
 * in. startHeartBeat sets running and hands heartBeatTask to TaskExecutor. The task's first run
 * builds a Handler on that worker thread, which fires message 100 immediately and re-sends it
 * after each beat. stopHeartBeat only clears running. A later start therefore finds handler
 * already set and sends a single beat if the "isFirstResume" preference is true.
 */
package com.branetix.extramessage.bili.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.request.HeartbeatRequest;
import com.branetix.extramessage.bili.util.DateUtil;
import com.branetix.extramessage.bili.util.Logger;

public enum  HeartBeatManager {
    INSTANCE;


    private long lastBeatTime;
    /**
     * Volatile because it is written by callers and read on the TaskExecutor thread.
     */
    private volatile boolean running;

    public void startHeartBeat() {
        if (!running) {
            running = true;
            Logger.ds("startHeartBeat: 开始检测... ");
            if (heartBeatSender == null) {
                heartBeatSender = new HeartbeatRequest();
            }
            TaskExecutor.execute(heartBeatTask);
        }
    }

    public void stopHeartBeat() {
        running = false;
    }

    private Runnable heartBeatTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                if (handler == null) {
                    // First run: turn this worker thread into a looper thread that re-posts the beat every 15 minutes
                    Looper.prepare();
                    handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // Each beat is rescheduled with a delay of 15 * 60 * 1000 = 900000 ms.
                            if (msg.what == 100) {
                                lastBeatTime = System.currentTimeMillis();
                                Logger.ds("心跳:  " + DateUtil.timestampToStr(lastBeatTime, "yyyy-MM-dd HH:mm:ss"));
                                if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
                                    heartBeatSender.post();
                                }
                                Message m = Message.obtain();
                                m.what = 100;
                                handler.sendMessageDelayed(m,15 * 60 * 1000);
                            }
                            return false;
                        }
                    });
                    Message m = Message.obtain();
                    m.what = 100;
                    handler.sendMessage(m);
                    // Blocks this executor thread for as long as the looper runs, so the first run
                    // of the task never returns.
                    Looper.loop();
                } else if (PrefsStore.getBoolean("isFirstResume", false)) {
                    if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
                        heartBeatSender.post();
                    }
                }
            }
        }
    };

    Handler handler;

    HeartbeatRequest heartBeatSender;

    public void startHeartBeatNow() {
        // Sends one beat immediately, outside the timed loop, creating the sender lazily because
        // heartBeatSender is null until something first needs it.
        if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
            if (heartBeatSender == null) {
                heartBeatSender = new HeartbeatRequest();
            }
            heartBeatSender.post();
        }
    }
}
