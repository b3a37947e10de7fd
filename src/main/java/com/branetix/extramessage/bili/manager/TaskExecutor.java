/*
 * Runs background work on a shared thread pool sized from the CPU count, with a single-thread
 * executor that takes whatever the pool rejects. execute submits Runnables and logs any failure
 * instead of throwing. executeTask runs an AsyncTask on the same pool.
 */
package com.branetix.extramessage.bili.manager;

import android.os.AsyncTask;
import android.os.Build;

import com.branetix.extramessage.bili.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务执行类 , 用来执行耗时操作
 */
public class TaskExecutor {

    private static ExecutorService pool = null;

    private static ExecutorService singleThreadExecutor = null;

    static {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // SynchronousQueue holds no tasks, so work beyond cpuCount*2+1 busy threads is handed to
        // singleThreadExecutor.
        // With 4 cores that means 4 core threads, at most 9, and extra threads idle out after 20
        // s.
        pool = new ThreadPoolExecutor(cpuCount, cpuCount * 2 + 1, 20, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        // Rejected tasks run one at a time in submission order and are never moved
                        // back to the pool.
                        singleThreadExecutor.execute(r);
                    }
                });
        // Assigned after the pool exists; the handler reads it only when a task is rejected, by
        // which time it is set.
        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    public static void execute(Runnable command) {
        try {
            // Any exception is logged and the command is dropped; the caller is not told.
            pool.execute(command);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error(e.toString());
        }
    }


    public static <Params, Progress, Result> void executeTask(
            AsyncTask<Params, Progress, Result> task,
            Params... params) {
        // On Honeycomb and later the task runs on the pool, in parallel with other work, instead
        // of on AsyncTask's default executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(pool, params);
        } else {
            task.execute(params);
        }

    }

}
