/*
 * A singleton wrapper over android.util.Log that writes every line under the one tag "EXmsg". The
 * caller's own tag becomes a "tag: " prefix in the message. d and ds are static; the other levels
 * go through getInstance.
 */
package com.branetix.extramessage.bili.util;

import android.util.Log;

/**
 * The app's log, written to android.util.Log.
 */
public class Logger {

    private static final String TAG = "EXmsg";
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    /** Debug line of the story engine. */
    public static void ds(String msg) {
        // This writes exactly what d writes; the separate name only marks where the line came
        // from.
        Log.d(TAG, String.valueOf(msg));
    }

    public void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public void info(String tag, String msg) {
        // The tag argument is folded into the message, so filtering by tag in logcat sees only
        // "EXmsg".
        Log.i(TAG, tag + ": " + msg);
    }

    public void debug(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public void verbose(String tag, String msg) {
        Log.v(TAG, tag + ": " + msg);
    }

    public void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public void error(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

    public void error(Throwable e) {
        // Passing the throwable makes Log add its stack trace after the message.
        Log.e(TAG, String.valueOf(e), e);
    }

    public void error(String tag, Throwable e) {
        Log.e(TAG, tag + ": " + e, e);
    }
}
