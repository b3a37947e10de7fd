/*
 * Every method goes through ThreadUtils.runInUIThread, so a call on the UI thread shows the toast
 * at once and a call from any other thread is queued on the main looper. The short and long
 * variants use the system durations. showToast instead shows a long toast and cancels it after a
 * chosen delay.
 */
package com.branetix.extramessage.bili.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.branetix.extramessage.bili.base.EXmsgApp;

/**
 * Toasts over the app context, shown on the UI thread whichever thread asks (the game toasts from its
 * background tasks too).
 */
public class ToastUtil {

    public static void showToastShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(int resId) {
        show(EXmsgApp.getContext().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToastLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                // The toast is built on the application context, so it does not need any activity
                // to still be alive.
                Toast.makeText(EXmsgApp.getContext(), msg, duration).show();
            }
        };
        ThreadUtils.runInUIThread(toast);
    }

    /** Shows msg for about durationMs milliseconds. */
    public static void showToast(final String msg, final int durationMs) {
        ThreadUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(EXmsgApp.getContext(), msg, Toast.LENGTH_LONG);
                toast.show();
                // The cancel is posted to the main looper to end the toast early; for example,
                // durationMs 1500 hides it after about 1.5 seconds.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, durationMs);
            }
        });
    }
}
