package com.branetix.extramessage.bili.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI thread.
 */
public class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs now when on the UI thread, otherwise posts to it. */
    public static void runInUIThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
