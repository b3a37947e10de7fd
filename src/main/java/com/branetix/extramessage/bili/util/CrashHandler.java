package com.branetix.extramessage.bili.util;

import android.content.Context;

import com.branetix.extramessage.bili.base.EXmsgApp;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes the trace of an uncaught exception to the app's log folder, then hands the exception
 * on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        String name = "crash_" + DateUtil.timestampToStr(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".txt";
        FileUtil.writeToFile(EXmsgApp.getInstance().getLogPath() + name, trace.toString());
        Logger.getInstance().error("CrashHandler", e);
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
