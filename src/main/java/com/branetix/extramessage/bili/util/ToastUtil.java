package com.branetix.extramessage.bili.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.branetix.extramessage.bili.base.EXmsgApp;

/**
 * Toasts over the app context; call on the UI thread.
 */
public class ToastUtil {

    public static void showToastShort(String msg) {
        Toast.makeText(EXmsgApp.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastShort(int resId) {
        Toast.makeText(EXmsgApp.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(String msg) {
        Toast.makeText(EXmsgApp.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /** Shows msg for about durationMs milliseconds. */
    public static void showToast(String msg, int durationMs) {
        final Toast toast = Toast.makeText(EXmsgApp.getContext(), msg, Toast.LENGTH_LONG);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, durationMs);
    }
}
