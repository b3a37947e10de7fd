/*
 * A started service, not a bound one. startDownload puts the URL and the file name into an Intent.
 * onStartCommand then hands the download to FileDownloader, whose listener either opens the
 * installer or just stops the service. Each start is stopped by its own startId, so a download
 * that is still running is not cut short by a later one finishing.
 */
package com.branetix.extramessage.bili.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.branetix.extramessage.bili.base.EXmsgApp;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * Downloads an update APK into the app's download folder as "<title><version>.apk" and, once it
 * is complete, offers to install it.
 */
public class APKDownLoadService extends Service {

    /**
     * The file name is the title and version run together, e.g. title "App" and version "2.0" give
     * "App2.0.apk".
     */
    public static void startDownload(Context context, String url, String title, String version) {
        Intent intent = new Intent(context, APKDownLoadService.class);
        intent.putExtra("url", url);
        intent.putExtra("name", title + version + ".apk");
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be used through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The intent may be null. In that case, or when there is no URL, this start is ended at
        // once and no file is created.
        String url = intent == null ? null : intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The file goes into the app's download folder under the name put in by startDownload.
        File apk = new File(EXmsgApp.getInstance().getDownloadPath(), intent.getStringExtra("name"));
        FileDownloader.getImpl().create(url).setPath(apk.getAbsolutePath()).setListener(new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                // A file Uri with the APK MIME type lets the system package installer pick up the
                // finished file.
                install.setDataAndType(Uri.fromFile(new File(task.getTargetFilePath())), "application/vnd.android.package-archive");
                // This is needed because the activity is started from a Service context, which has
                // no task of its own.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
                // The service stops only after the installer has been launched.
                stopSelf(startId);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // A failed download is dropped without a retry or a message.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the system does not restart the service, so an unfinished
        // download is not resumed.
        return START_NOT_STICKY;
    }
}
