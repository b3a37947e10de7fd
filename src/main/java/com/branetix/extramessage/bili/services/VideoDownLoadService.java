/*
 * Downloads a video from a URL in a started service and passes each download event to one static
 * callback. Callers set the callback with setListener and then call start with a URL.
 * onStartCommand takes the file name from the URL, makes sure the video directory exists, and
 * starts a FileDownloader task whose events reach the inner listener. That listener turns the
 * pending event into onStart, progress into a whole percent, and completion into the file name.
 * Pause, error and warn all become onStopped. The callback is static, so every download shares it,
 * and each setListener call replaces it.
 */
package com.branetix.extramessage.bili.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MyUtil;

import java.io.File;

public class VideoDownLoadService extends Service {
    private FileDownloader  downloader;
    private VideoDownloadListener downloadListener;
    private BaseDownloadTask downloadTask;
    /**
     * Overwritten by every start command, so it only holds the name from the most recent URL.
     */
    private String fileName;
    /**
     * Static and possibly null, so each event checks it first; one callback serves all tasks.
     */
    public static VideoDownloadCallback listener;


    /**
     * The URL travels as the "url" extra; onStartCommand ignores the intent when that extra is
     * null or empty.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, VideoDownLoadService.class);
        intent.putExtra("url", url);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One listener instance is shared by every task this service creates.
        downloadListener = new VideoDownloadListener();
        downloader = FileDownloader.getImpl();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                Logger.d("onStartCommand: url: " + url);
                // Keeps everything after the last slash, e.g. "a/b/clip.mp4" gives "clip.mp4";
                // with no slash, lastIndexOf gives -1, so the whole URL is kept.
                fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                // The directory is created before the task is built so the target path's parent
                // exists.
                final File file = new File(MyUtil.getVideoPath());
                if (!file.exists()) {
                    Logger.ds("创建目录");
                    file.mkdirs();
                }
                // The task retries once on failure and sends a referer header. With
                // setForceReDownload(false), FileDownloader may reuse a file it has already
                // finished instead of fetching it again.
                Logger.ds("onStartCommand: 下载任务开始");
                //已设置文件路径
                downloadTask = downloader.create(url).setPath(MyUtil.getVideoPath() + fileName)
                        .setAutoRetryTimes(1)
                        .setForceReDownload(false)
                        .addHeader("referer", "https://cdn.example")
                        .setListener(downloadListener);
                Logger.d("onStartCommand: path: "+downloadTask.getPath());
                // Starts the download asynchronously; the results arrive only through
                // downloadListener.
                downloadTask.start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class VideoDownloadListener extends FileDownloadListener {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logger.d("文件下载 准备");
            //下载准备
            if(listener != null){
               listener.onStart();
            }
        }


        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            //进行中
            Logger.ds(">> 总大小: " + MyUtil.sizeFormatNum2String(totalBytes));
            double percent = ((soFarBytes + 0.0) / totalBytes);
            // soFarBytes is widened to double before the division, so integer division cannot
            // truncate to 0. For example, 512 of 2048 bytes gives 0.25 and a progress of 25.
            int progress = (int) ((double) soFarBytes / totalBytes * 100.0);
            Logger.ds("文件下载更新: " + percent + "\t\t进度: " + progress);
            if(listener != null){
                listener.onProgress(progress);
            }

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            //完成
            Logger.ds("文件下载 完成"+task.getPath());
            if(listener != null){
                // The name is taken from this task's own path, so each download reports its file.
                listener.onComplete(new File(task.getPath()).getName());
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            //暂停
            Logger.ds("文件下载 paused");
            task.pause();
            if(listener != null){
                // Pause, error and warn all report the same onStopped, so callers cannot tell
                // which one happened.
                listener.onStopped();
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            //错误
            Logger.ds("文件下载 错误" + e.getMessage() + "\t\n");
            e.printStackTrace();
            if(listener != null){
                listener.onStopped();
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            //警告
            Logger.ds("warn: 文件下载 警告");
            if(listener != null){
                listener.onStopped();
            }
        }
    }

    /**
     * Replaces any earlier callback for all downloads; pass null to stop receiving events.
     */
    public static void setListener(VideoDownloadCallback listener) {
        VideoDownLoadService.listener = listener;
    }

    public interface VideoDownloadCallback{
        void onStart();
        /**
         * The percent is the whole-number value computed in progress, from 0 to 100 while
         * soFarBytes does not exceed totalBytes.
         */
        void onProgress(int percent);
        void onComplete(String filename);
        void onStopped();
    }


}
