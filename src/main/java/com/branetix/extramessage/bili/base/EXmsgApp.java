/*
 * Starts the app process: a native authorization check gates all further setup, and the authorised
 * branch reads keys, builds the storage paths, records version changes and starts the networking,
 * database, feedback, analytics and sharing libraries. It also stores the in-review flag from a
 * request callback, listens for the system-dialogs broadcast to pause music, and installs a global
 * crash handler. A background task copies the story dictionaries into the dictionary manager. The
 * static instance and context are set first in onCreate, and the path getters return null until
 * initPaths has run in the authorised branch.
 */
package com.branetix.extramessage.bili.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.liulishuo.filedownloader.FileDownloader;
import com.mob.MobSDK;
import com.branetix.exnative.ExtraMessageNativeManager;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.callback.VolleyManager;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.request.InReviewRequest;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.manager.DictionaryManager;
import com.branetix.extramessage.bili.manager.MusicManager;
import com.branetix.extramessage.bili.manager.QiNiuManager;
import com.branetix.extramessage.bili.manager.StoryDataManager;
import com.branetix.extramessage.bili.manager.TapDBManager;
import com.branetix.extramessage.bili.manager.TaskExecutor;
import com.branetix.extramessage.bili.model.system.dictionary.DictionaryData;
import com.branetix.extramessage.bili.util.CrashHandler;
import com.branetix.extramessage.bili.util.FileUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.VersionUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EXmsgApp extends Application {

    /**
     * Both statics are assigned at the very start of onCreate, so getInstance and getContext
     * return null before that, and are set even when authorization fails.
     */
    private static EXmsgApp instance;
    private static Context appContext;

    /**
     * Each path is a base directory, joined by a separator, with the matching AppConfig directory
     * name appended; all stay null until initPaths runs.
     */
    private String rootPath;
    private String cachePath;
    private String picPath;
    private String logPath;
    private String savePicPath;
    private String downloadPath;
    private String backupRootPath;
    private String userBackupPath;
    private String filesPath;
    /**
     * Set only by findStorageRoot and left null when external storage is not mounted or no
     * candidate can be read and written.
     */
    private String storageRoot;
    private String backupPath;
    private String saveDataPath;
    private String unpicsPath;
    private String playerInfoPath;

    private final static int[] reservedInts = new int[4];

    public static ArrayList<Activity> activities = new ArrayList<>();
    /**
     * Holds the in-review result: false by default and after a failed request; set from the
     * response data on success.
     */
    private static boolean mikoAppeared = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // The native library is loaded before the native manager below is first used.
        System.loadLibrary("EXUtil");

        ExtraMessageNativeManager.INSTANCE.registerCatchErrorHandler(new ExtraMessageNativeManager.CatchErrorHandler() {
        });

        // When the check fails, a toast is shown and the process exits 1200 ms later with status
        // 0; onAuthorised never runs, so paths, receiver and crash handler are never set up.
        if (!ExtraMessageNativeManager.INSTANCE.init(this)) {
            Handler UIHandler = new Handler();
            UIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToastShort(R.string.toast_not_auth_app);
                    System.exit(0);
                }
            }, 1200);
        } else {
            onAuthorised();
        }
    }

    /**
     * The authorised branch of onCreate: runs once the native check has passed.
     */
    public void onAuthorised() {
        // Keys are initialized first; MobSDK.init further down reads them through AppConfig
        // getters.
        AppConfig.initKeys();
        // Paths are built before the managers below start, so any path getter they call returns a
        // value rather than null.
        initPaths();

        QiNiuManager.INSTANCE.init();
        checkAppVersion();

        FileDownloader.setup(getApplicationContext());

        CrashHandler.getInstance().init(appContext);

        VolleyManager.init(this);
        DatabaseController.init();

        FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET");

        TapDBManager.INSTANCE.init(this);
        // The result arrives through this listener and decides mikoAppeared; any exception while
        // reading the data also leaves it false.
        new InReviewRequest().setListener(new ResponseListener.SimpleResponseListener() {
            @Override
            public void onFailure(ApiResponse response) {
                mikoAppeared = false;
            }

            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    // Null data throws NullPointerException on unboxing, and non-Boolean data
                    // throws ClassCastException; both are caught and give false.
                    mikoAppeared = (Boolean) response.getData();
                } catch (Exception e) {
                    mikoAppeared = false;
                }
            }
        });

        //装载监听器
        IntentFilter filter = new IntentFilter();
        // The system sends this action when system dialogs close, for example on the Home key; the
        // receiver below pauses the background music.
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The receiver is registered only on this branch, which is why onTerminate wraps the
        // unregister call.
        registerReceiver(closeDialogReceiver, filter);

        MobSDK.init(this, AppConfig.getShareSdkKey(), AppConfig.getFallbackKey());

        // The dictionary copy runs on the task executor instead of holding up startup.
        TaskExecutor.execute(dictionaryRunnable);
        try {
            // Installed last, so it captures whichever default handler exists at this point,
            // including any set by the earlier initializations.
            setupCrashHandler();
        } catch (Exception e) {
            Logger.d("Fatal Error: " + e.toString());
            Logger.d("错误记录 log path: " + "download/extra_msg/错误记录.txt");
            FileUtil.writeToFile("download/extra_msg/错误记录.txt", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, before onCreate, so classes in
        // secondary dex files can be loaded during startup.
        MultiDex.install(this);
    }

    /**
     * 检查应用 versionCode
     */
    private void checkAppVersion() {
        // Example: the stored value defaults to 1; with installed code 5 the flag is reset and 5
        // is stored, and on the next launch 5 is not greater than 5, so nothing changes. A lower
        // installed code also changes nothing.
        int versionCode = VersionUtil.getAppVersionCode();
        int versionCodeInPrefs = PrefsStore.getInt("version", 1);
        if (versionCode > versionCodeInPrefs) {
            // 升级或新安装
            PrefsStore.putBoolean("hasShare", false);
            PrefsStore.putInt("version", versionCode);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        try {
            // Unregistering a receiver that was never registered, as after a failed authorization,
            // throws IllegalArgumentException, which this catch absorbs.
            unregisterReceiver(closeDialogReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static EXmsgApp getInstance() {
        return instance;
    }

    /**
     * Scans AppConfig.storageRoots in order only while external storage is mounted. The first
     * readable and writable root is taken as given; otherwise the first visible, readable and
     * writable subdirectory of a root is taken and a trailing separator is added. Unlistable roots
     * are skipped, and if nothing matches, storageRoot is unchanged.
     */
    private void findStorageRoot() {
        if (isSdCardMounted()) {
            for (String rootName : AppConfig.storageRoots) {
                if (FileUtil.isFileCanReadAndWrite(rootName)) {
                    storageRoot = rootName;
                    return;
                }

                File file = new File(rootName);
                if (file.isDirectory()) {
                    File[] subFiles = file.listFiles();
                    if (subFiles == null) {
                        continue;
                    }
                    for (File subFile : subFiles) {
                        if (subFile != null && subFile.isDirectory() && !subFile.isHidden() && FileUtil.isFileCanReadAndWrite(subFile.getPath())) {
                            storageRoot = subFile.getPath();
                            if (!storageRoot.endsWith(File.separator)) {
                                storageRoot += File.separator;
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    public void initPaths() {
        findStorageRoot();
        // filesPath ends with a separator, so the directory names can be appended directly.
        filesPath = getFilesDir().getAbsolutePath().concat(File.separator);
        rootPath = filesPath + AppConfig.rootDir;
        cachePath = filesPath + AppConfig.cacheDir;
        picPath = filesPath + AppConfig.picDir;
        logPath = filesPath + AppConfig.logDir;
        savePicPath = filesPath + AppConfig.savePicDir;
        downloadPath = filesPath + AppConfig.downloadDir;
        backupRootPath = filesPath + AppConfig.backupRootDir;
        userBackupPath = filesPath + AppConfig.userBackupDir;
        backupPath = filesPath + AppConfig.backupDir;
        playerInfoPath = filesPath + AppConfig.playerInfoDir;
        // saveData and unpics always stay under internal storage; the external override below does
        // not touch them.
        saveDataPath = getFilesDir().getAbsolutePath().concat(File.separator) + AppConfig.saveDataDir;
        unpicsPath = getFilesDir().getAbsolutePath().concat(File.separator) + AppConfig.unpicsDir;

        String prefix = null;
        // The external storage directory wins whenever the card is mounted; storageRoot is used
        // only when this second check reports unmounted.
        if (isSdCardMounted()) {
            prefix = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else if (storageRoot != null){
            prefix = storageRoot;
        }
        if (prefix != null) {
            rootPath = prefix.concat(File.separator) + AppConfig.rootDir;
            cachePath = prefix.concat(File.separator) + AppConfig.cacheDir;
            picPath = prefix.concat(File.separator) + AppConfig.picDir;
            logPath = prefix.concat(File.separator) + AppConfig.logDir;
            savePicPath = prefix.concat(File.separator) + AppConfig.savePicDir;
            downloadPath = prefix.concat(File.separator) + AppConfig.downloadDir;
            backupRootPath = prefix.concat(File.separator) + AppConfig.backupRootDir;
            userBackupPath = prefix.concat(File.separator) + AppConfig.userBackupDir;
            backupPath = prefix.concat(File.separator) + AppConfig.backupDir;
            playerInfoPath = prefix.concat(File.separator) + AppConfig.playerInfoDir;
        }

        // mkdirs also creates missing parents; its result is not checked, so a directory that
        // cannot be created is noticed only when it is used.
        File root = new File(rootPath);
        if (!root.exists()) {
            root.mkdirs();
        }
        File cache = new File(cachePath);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        File pic = new File(picPath);
        if (!pic.exists()) {
            pic.mkdirs();
        }
        File log = new File(logPath);
        if (!log.exists()) {
            log.mkdirs();
        }
        File savePic = new File(savePicPath);
        if (!savePic.exists()) {
            savePic.mkdirs();
        }
        File download = new File(downloadPath);
        if (!download.exists()) {
            download.mkdirs();
        }
        File backupRoot = new File(backupRootPath);
        if (!backupRoot.exists()) {
            backupRoot.mkdirs();
        }
        File userBackup = new File(userBackupPath);
        if (!userBackup.exists()) {
            userBackup.mkdirs();
        }

        File saveData = new File(saveDataPath);
        if (!saveData.exists()) {
            saveData.mkdirs();
        }

        File unpicsDir = new File(unpicsPath);
        if (!unpicsDir.exists()) {
            unpicsDir.mkdirs();
        }

        File backup = new File(backupPath);
        if (!backup.exists()) {
            backup.mkdirs();
        }

        File playerInfo = new File(playerInfoPath);
        if (!playerInfo.exists()) {
            playerInfo.mkdirs();
        }
    }

    public boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns the versionName of this package, or null if the package manager cannot find it.
     */
    public String getAppVersion() {
        PackageManager pm = getPackageManager();
        String version = null;
        try {
            version = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 应用主目录
     */
    public String getRootPath() {
        return rootPath;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getLogPath() {
        return logPath;
    }

    public String getSavePicPath() {
        return savePicPath;
    }

    public String getSaveDataPath() {
        return saveDataPath;
    }

    public String getBackupRootPath() {
        return backupRootPath;
    }

    public String getUserBackupPath() {
        return userBackupPath;
    }

    public String getUnpicsPath() {
        return unpicsPath;
    }

    public String getPlayerInfoPath() {
        return playerInfoPath;
    }

    public static Context getContext() {
        return appContext;
    }

    public String getStorageRoot() {
        return storageRoot;
    }

    public String getBackupPath() {
        return backupPath;
    }

    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the close-system-dialogs action is acted on, and the filter registers only that
            // action.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Home键监听，暂停背景音乐
                MusicManager.INSTANCE.pauseBackgroundMusic();
            }
        }
    };


    private void setupCrashHandler() {
        // The handler logs the trace, shows a toast, flags isFirstResume, waits one second and
        // passes the exception to the previously installed handler, which ends the process; with
        // none installed it ends the process itself.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                StringWriter stringWriter = new StringWriter();
                // The full stack trace is rendered once into a string and then used for both the
                // log line and the file write.
                e.printStackTrace(new PrintWriter(stringWriter));

                Logger.d("uncaughtException: \n捕获到全局异常:\n\n" + stringWriter.toString());
                Logger.d(">> 错误记录 log path: " + "download/extra_msg/错误日志.txt");
                FileUtil.writeToFile("download/extra_msg/错误日志.txt", stringWriter.toString());
                ToastUtil.showToast("Error: 程序异常", 1200);
                // The flag is written before the process ends, so it is stored for the next start.
                PrefsStore.putBoolean("isFirstResume", true);
                try {
                    // The one-second pause gives the toast time to appear before the process is
                    // ended.
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    Logger.ds("\nerror : \n" + ie);
                }
                Logger.d("uncaughtException: 坑爹的异常...");
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    // Exit status 10 distinguishes this path from the exit status 0 used when
                    // authorization fails.
                    System.exit(10);
                }
            }
        });
    }

    /**
     * Runs on the task executor thread. For each story id from StoryDataManager, the same list is
     * added both as unlocked and as a regular dictionary, and ii counts entries from 0 for the
     * summary line.
     */
    Runnable dictionaryRunnable = new Runnable() {
        @Override
        public void run() {
            Iterator<Map.Entry<String, List<DictionaryData>>> ite = StoryDataManager.getAllDictionary().entrySet().iterator();
            StringBuilder sb = new StringBuilder();
            int ii = 0;
            while (ite.hasNext()) {
                Map.Entry<String, List<DictionaryData>> entry = ite.next();
                String storyId = entry.getKey();
                List<DictionaryData> dds = entry.getValue();
                sb.append(">> 第" + ii + "个: storyID: " + storyId + "\t\tdds大小: " + dds.size() + "\n");
                DictionaryManager.getInstance().addUnlockedDictionary(storyId, dds);
                DictionaryManager.getInstance().addDictionary(storyId, dds);
                ii++;
            }
            sb.append("\t\n");
            int size = DictionaryManager.getInstance().getAllDictionaries().size();
        }
    };

}
