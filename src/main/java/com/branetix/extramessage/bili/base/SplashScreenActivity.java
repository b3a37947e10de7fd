/*
 * Splash screen that initialises the app, asks the server for a newer version, then loads or
 * restores save data before moving on to the video or chat screen. onCreate runs initApp, which
 * sets up SDKs and state and ends with checkUpdate. The version response, the update dialog
 * choices and the permission flow all lead back to checkRestoreBackup. That method picks one of
 * three loading paths: a save-data transform through GameManager, a restore prompt, or a plain
 * RestoreDataTask. Background work reports to the UI through messageHandler or AsyncTask progress,
 * and finished loading ends in startNextActivity, which closes this activity.
 */
package com.branetix.extramessage.bili.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.busevents.CallToUnlockEvent;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.helper.DialogActivityHelper;
import com.branetix.extramessage.bili.helper.MaterialDialog;
import com.branetix.extramessage.bili.helper.PermissionHelper;
import com.branetix.extramessage.bili.helper.ProgressDialog2;
import com.branetix.extramessage.bili.manager.BackupManager;
import com.branetix.extramessage.bili.manager.BiliSdkManager;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.manager.ImageXManager;
import com.branetix.extramessage.bili.manager.MusicManager;
import com.branetix.extramessage.bili.manager.TaskExecutor;
import com.branetix.extramessage.bili.manager.UmengManager;
import com.branetix.extramessage.bili.manager.UnlockManager;
import com.branetix.extramessage.bili.manager.UpdateSaveDataManager;
import com.branetix.extramessage.bili.model.SplashImage;
import com.branetix.extramessage.bili.pay.EXMPayManager;
import com.branetix.extramessage.bili.request.GetVersionRequest;
import com.branetix.extramessage.bili.services.APKDownLoadService;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MyUtil;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.util.VersionUtil;
import com.branetix.extramessage.bili.util.WeakHandler;
import com.branetix.extramessage.bili.widget.MaterialDesignDialogView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SplashScreenActivity extends BaseActivity {
    private ImageView splashImageView;
    /**
     * Set when RestoreDataTask starts; onPostExecute measures from it to keep the splash on screen
     * for at least two seconds.
     */
    private long startTime = 0L;

    // 更新相关
    private String updateDesc;
    /**
     * These fields are filled from the server's version JSON in updateCheckHandler. They are read
     * later by showUpdateDialog, downloadUpdate and the update dialog's cancel handler.
     * forceUpdate decides whether declining the update or starting the download still lets the
     * user continue.
     */
    private String updateVersion;
    private String updateUrl;
    private boolean forceUpdate;

    /**
     * Created first in initApp. It is shared by the transform path, through messageHandler, and by
     * RestoreDataTask's progress updates.
     */
    private ProgressDialog2 progressDialog;

    /**
     * Limits the unzip-failure toast and the image-cache clear to once per activity instance, even
     * if a failure is reported more than once.
     */
    private boolean hasShownUnzipError = false;

    /**
     * Message codes understood only by messageHandler; restoreBackup's transform and load
     * callbacks send them.
     */
    private final int MSG_SHOW_PROGRESS = 0x10;
    private final int MSG_SET_PROGRESS = 0x11;
    private final int MSG_DISMISS_PROGRESS = 0x12;
    private final int MSG_SHOW_TOAST = 0x13;

    private boolean fromNotification = false;

    private boolean isFirstTimeStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        fromNotification = getIntent().getBooleanExtra("isNotificationOpen", false);
        // Read with a default of true, so a missing preference counts as a first start;
        // startNextActivity uses it to choose the video screen over the chat screen.
        isFirstTimeStart = PrefsStore.getBoolean("is_first_time_start", true);
        initApp();
    }

    /**
     * Carries progress and toast requests from GameManager callbacks to the handler, which alone
     * touches the dialog. Known codes return true to mark the message as handled, and unknown
     * codes return false.
     */
    private WeakHandler messageHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            boolean result = false;
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    result = true;
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    break;

                case MSG_SET_PROGRESS:
                    result = true;
                    if (progressDialog != null) {
                        // obj holds the boxed Integer percent set in onProgress of restoreBackup's
                        // transform callback.
                        int progress = (int) msg.obj;
                        progressDialog.setProgress(progress);
                    }
                    break;

                case MSG_DISMISS_PROGRESS:
                    result = true;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;

                case MSG_SHOW_TOAST:
                    result = true;
                    ToastUtil.showToastShort((String) msg.obj);

                default:
                    break;
            }
            return result;
        }
    });

    /**
     * Built with the no-argument Handler, so it is bound to the looper of the thread constructing
     * the activity. downloadCallback hands it the raw response body as message 0, and JSON parsing
     * and the update dialog happen here.
     */
    private Handler updateCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String responseString = (String) msg.obj;
                    try {
                        int curVersionCode = VersionUtil.getAppVersionCode();
                        Logger.ds(">> checkUpdate: 当前的版本: " + curVersionCode);
                        JSONObject jsonObject = new JSONObject(responseString);
                        int serverVersionCode = jsonObject.getInt("code");
                        Logger.d(">> handleMessage: 服务器版本: " + serverVersionCode);
                        // Only a strictly higher server code counts. With installed code 11, a
                        // server code of 12 opens the update dialog, while 11 or 10 goes on to
                        // checkRestoreBackup.
                        if (serverVersionCode > curVersionCode) {
                            // 有更新
                            Logger.d("onSuccess: 有更新");
                            // A missing key throws JSONException, which lands in the catch below;
                            // the update is then skipped and startup continues.
                            forceUpdate = jsonObject.getBoolean("force_update");
                            updateUrl = jsonObject.getString("url");
                            updateVersion = jsonObject.getString("version");
                            updateDesc = jsonObject.getString("desc");
                            // A server description of exactly "Test desc" is swapped for a
                            // built-in message before the dialog shows it.
                            if (updateDesc.equals("Test desc")) {
                                Logger.d("handleMessage: 使用默认描述");
                                updateDesc = "快来更新人家啦~\\(≧▽≦)/~";
                            }

                            showUpdateDialog();
                        } else {
                            // 没有更新
                            Logger.d("onSuccess: 没有更新");
                            checkRestoreBackup();
                        }
                    } catch (JSONException e) {
                        Logger.d("handleMessage: error: " + e.getMessage());
                        e.printStackTrace();
                        checkRestoreBackup();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private ResponseListener downloadCallback = new ResponseListener() {
        @Override
        public void onStart(ApiResponse response) {

        }

        @Override
        public void onSuccess(ApiResponse response) {
            switch (response.getCode()) {
                // 用于版本检测API
                case 0x10:
                    String responseString = response.getRawBody();
                    Message msg = updateCheckHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = responseString;
                    updateCheckHandler.sendMessage(msg);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onFailure(ApiResponse response) {
            Logger.d("onFailure: " + response.getMessage());
            // A failed version check also continues to checkRestoreBackup, so startup does not
            // depend on the network.
            checkRestoreBackup();
        }
    };

    /**
     * Order matters here. progressDialog must exist before any callback can use it, and
     * checkDialogs registers the update listener before checkUpdate can open the dialog activity
     * that calls it.
     */
    private void initApp() {
        progressDialog = ProgressDialog2.create(this,
                StringUtil.getResourceString(R.string.dialog_restoring_backup),
                16,
                0);
        // Not cancelable, so the user cannot dismiss it partway through a restore or transform.
        progressDialog.setCancelable(false);

        bindViews();

        loadSplashImage();

        cancelAllNotifications();

        BiliSdkManager.initSdk(this);

        DeviceUtil.init();

        DatabaseController.getInstance().resetState(false);

        EXMPayManager.INSTANCE.checkRemainTrade();

        checkDialogs();

        unlockEvents();

        checkUpdate();
    }

    private void unlockEvents() {
        UnlockManager.syncPurchaseRecords((CallToUnlockEvent) null);
    }

    private void checkDialogs() {
        // DialogActivityHelper calls this listener from the update dialog opened by
        // showUpdateDialog. Choosing update starts the permission check that leads to
        // downloadUpdate. Cancelling a forced update shows a toast and closes the app; cancelling
        // an optional one carries on with startup.
        DialogActivityHelper.setUpdateListener(new DialogActivityHelper.UpdateDialogListener() {
            @Override
            public void onUpdateClick() {
                SplashPermissionHelper.checkStoragePermission(SplashScreenActivity.this);
            }

            @Override
            public void onCancelClick() {
                if (forceUpdate) {
                    // The 1.5 s wait runs on the executor, so the toast stays visible before
                    // finish without blocking the main thread.
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToastShort("需要更新才能进入继续游戏喔!");
                            SystemClock.sleep(1500);
                            finish();
                        }
                    });
                } else {
                    checkRestoreBackup();
                }
            }
        });
    }

    // 检查更新
    private void checkUpdate() {
        Logger.d("checkUpdate: 检查更新...");
        GetVersionRequest request = new GetVersionRequest();
        // The 0x10 here is the code matched in downloadCallback.onSuccess.
        request.setRequestCode(0x10);
        request.setListener(downloadCallback);
        request.get();
    }

    private void checkRestoreBackup() {
        MyUtil.requestPermissionForStorage(this);
        // A restore is offered only while the preference is still true and backup files exist. The
        // preference defaults to true, and RestoreDataTask's constructor clears it.
        boolean needRestore = PrefsStore.getBoolean("need_restore_back", true) && BackupManager.hasBackupFiles();
        Logger.ds("是否需要恢复存档  >>>  " + needRestore);
        // A pending save-data transform takes priority over the restore prompt; the restore check
        // is used only when no transform is needed.
        if (UpdateSaveDataManager.shouldTransform()) {
            restoreBackup();
        } else if (needRestore) {
            showRestoreDialog();
        } else {
            // With nothing to restore, the task still decompresses images and initialises the
            // game, with restore turned off.
            TaskExecutor.executeTask(new RestoreDataTask(false), new Void[0]);
        }
    }

    private void restoreBackup() {
        // The shared dialog is reused with an "updating" message; its show, progress and dismiss
        // calls arrive through messageHandler.
        progressDialog.setMessage(StringUtil.getResourceString(R.string.dialog_updating));
        GlideImageLoader.clearMemoryCache();
        // The transform callbacks never touch the dialog directly: start, progress and finish each
        // become a message for messageHandler.
        GameManager.INSTANCE.init(true, new UpdateSaveDataManager.TransformCallback() {
            @Override
            public void onStart() {
                messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            }

            @Override
            public void onProgress(int percent) {
                Message message = Message.obtain();
                message.what = MSG_SET_PROGRESS;
                message.obj = percent;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onFinished(boolean hasChange) {
                Logger.getInstance().info("==w", "trasnform fin  >>>  hasChange  :  " + hasChange);
                messageHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
            }
        }, new GameManager.LoadCallback() {
            @Override
            public void onError(String msg) {
                // An error only raises a toast; this path calls startNextActivity only from
                // onComplete.
                Message message = Message.obtain();
                message.what = MSG_SHOW_TOAST;
                message.obj = msg;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onComplete() {
                Logger.getInstance().info("==w", "load success");
                // Music setup, sign-in and image decompression run on the executor after loading.
                // Decompression failure and success both move on, so a bad image archive does not
                // stall this path. Unlike RestoreDataTask, this path neither clears
                // need_restore_back nor keeps the two-second minimum.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicManager.INSTANCE.init();
                        UmengManager.INSTANCE.signIn();
                        ImageXManager.decompressAll(SplashScreenActivity.this, new ImageXManager.DecompressCallback() {
                            @Override
                            public void onProgress(int current, int total, int percent) {

                            }

                            @Override
                            public void onFailure() {
                                startNextActivity();
                            }

                            @Override
                            public void onComplete() {
                                startNextActivity();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Each call finishes the splash, whichever screen it opens.
     */
    public void startNextActivity() {
        if (isFirstTimeStart) {
            startVideoActivity();
        } else {
            startChatActivity();
        }
    }

    private void showRestoreDialog() {
        MaterialDialog dialog = MaterialDialog.create(
                this,
                StringUtil.getResourceString(R.string.dialog_restore_tips_title),
                StringUtil.getResourceString(R.string.dialog_restore_tips),
                0,
                new MaterialDesignDialogView.DialogClickListener() {
                    @Override
                    public boolean onPositiveClick() {
                        // Request code 8 is passed here and checked again in the granted callback;
                        // only then does the task run with restore turned on.
                        PermissionHelper.requestPermission(SplashScreenActivity.this, 8,
                                new PermissionHelper.PermissionGrantedListener() {
                                    @Override
                                    public void onPermissionGranted(int requestCode) {
                                        switch (requestCode) {
                                            case 8:
                                                TaskExecutor.executeTask(new RestoreDataTask(true), new Void[0]);
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                });
                        return true;
                    }

                    @Override
                    public boolean onNegativeClick() {
                        BackupManager.resetDirectories();
                        TaskExecutor.executeTask(new RestoreDataTask(false), new Void[0]);
                        return true;
                    }
                })
                .setOkText(StringUtil.getResourceString(R.string.action_ok))
                .setCancelText(StringUtil.getResourceString(R.string.action_cancel));
        // Not cancelable, so startup can continue only through one of the two buttons.
        dialog.setCancelable(false);
        dialog.showSafely();
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        splashImageView = (ImageView) findViewById(R.id.iv_screen);
    }

    /**
     * Six fixed image sizes go to ToolUtil.sortImageByScreen, and only the first entry of the
     * sorted result is shown, with black for all three colour arguments.
     */
    private void loadSplashImage() {
        List<SplashImage> imageList = new ArrayList<>();
        imageList.add(new SplashImage(320, 480, R.drawable.screen_320x480));
        imageList.add(new SplashImage(640, 960, R.drawable.screen_640x960));
        imageList.add(new SplashImage(640, 1136, R.drawable.screen_640x1136));
        imageList.add(new SplashImage(750, 1334, R.drawable.screen_750x1334));
        imageList.add(new SplashImage(1242, 2208, R.drawable.screen_1242x2208));
        imageList.add(new SplashImage(1536, 2048, R.drawable.screen_1536x2048));
        final List<SplashImage> sortedList = ToolUtil.sortImageByScreen(imageList);
        int width = sortedList.get(0).getImageWidth();
        int height = sortedList.get(0).getImageHeight();
        GlideImageLoader.getInstance().displayFileImageFull(sortedList.get(0).getImageResourceId(), splashImageView, false, R.color.black, R.color.black, R.color.black);

    }

    /**
     * Loads game data on a background thread, with or without restoring a backup. It then starts
     * the next screen no sooner than two seconds after it began.
     */
    private class RestoreDataTask extends AsyncTask<Void, Integer, Void> {
        private final boolean restoreFlag;

        public RestoreDataTask(boolean restore) {
            restoreFlag = restore;
            // Runs in the constructor, on the thread creating the task, so the restore prompt is
            // switched off as soon as either choice is made.
            PrefsStore.putBoolean("need_restore_back", false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Progress uses a triple of current, total and percent. Real values and the (-1,-1,-1)
            // completion marker are sent only when restoring. The (-2,-2,-2) failure marker is
            // always sent.
            ImageXManager.decompressAll(SplashScreenActivity.this, new ImageXManager.DecompressCallback() {
                @Override
                public void onProgress(int current, int total, int percent) {
                    if (restoreFlag) {
                        publishProgress(current, total, percent);
                    }
                }

                @Override
                public void onFailure() {
                    publishProgress(-2, -2, -2);
                }

                @Override
                public void onComplete() {
                    if (restoreFlag) {
                        publishProgress(-1, -1, -1);
                    }
                }
            });
            // Game init gets the same restore flag, so only a confirmed restore loads backup data.
            GameManager.INSTANCE.init(restoreFlag, null, null);
            MusicManager.INSTANCE.init();
            UmengManager.INSTANCE.signIn();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int current = values[0];
            int total = values[1];
            int percent = values[2];
            progressDialog.setMessage(StringUtil.getResourceStringAndFormat(R.string.dialog_restoring_backup_detail, current, total));
            progressDialog.setProgress(percent);
            // The dialog is opened on every update and closed again below for the markers. For
            // example, (3, 10, 30) shows "3 of 10" at 30%, while (-1,-1,-1) or (-2,-2,-2) closes
            // it.
            UIHelper.safeOpenOrDismissDialog(progressDialog, true);
            if (current == -1 || total == -1) {
                UIHelper.safeOpenOrDismissDialog(progressDialog, false);
            }
            if (current == -2 && total == -2 && percent == -2) {
                UIHelper.safeOpenOrDismissDialog(progressDialog, false);
                // The failure toast and the cache clear happen once, guarded by the activity-level
                // flag.
                if (!hasShownUnzipError) {
                    ToastUtil.showToastShort(R.string.toast_unzip_pic_failed);
                    ImageXManager.clearCache();
                    hasShownUnzipError = true;
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            long endTime = System.currentTimeMillis();
            long timeUsed = endTime - startTime;
            // The two-second minimum: if loading took 700 ms, startNextActivity is posted 1300 ms
            // later; at 2500 ms it runs at once.
            if (timeUsed >= 2000) {
                startNextActivity();
            } else {
                // Posting through the splash image view runs the delayed start on that view's UI
                // thread.
                splashImageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNextActivity();
                    }
                }, 2000 - timeUsed);
            }
        }
    }

    private void startChatActivity() {
        ActivityLauncher.startToChatActivity(this);
        // Finishing means Back from the chat screen does not return to the splash.
        finish();
    }

    private void startVideoActivity() {
        ActivityLauncher.startToVideoActivity(this, 0);
        // Finishing here keeps the splash out of the back stack, as in startChatActivity.
        finish();
    }

    private void showUpdateDialog() {
        Intent intent = new Intent(this, DialogActivityHelper.class);
        Bundle bundle = new Bundle();
        // The title adds the version in parentheses after the resource string, for example title +
        // "( 1.2.0 )". DialogActivityHelper reads the type, title, version and content keys.
        String title = getString(R.string.app_update_title) + "( " + updateVersion + " )";
        bundle.putString("type", "update");
        bundle.putString("title", title);
        bundle.putString("version", updateVersion);
        bundle.putString("content", updateDesc);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        UIHelper.overridePendingTransitionWithAlpha(this);
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void downloadUpdate() {
        Logger.d("checkUpdate: 申请存储权限...");
        APKDownLoadService.startDownload(this, updateUrl, "异次元通讯", updateVersion);
        if (!forceUpdate) {
            checkRestoreBackup();
        } else {
            ToastUtil.showToastShort("请等待安装新的版本^_^");
        }
    }

    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showPermissionRationale(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage("更新需要存储权限，请授予我们存储权限^_^")
                .show();
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionDenied() {
        ToastUtil.showToastShort("拒绝存储权限将不能进行更新");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(1500);
                finish();
            }
        });
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionNeverAskAgain() {
        new AlertDialog.Builder(this)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = ToolUtil.getAppDetailSettingIntent(SplashScreenActivity.this);
                        startActivity(intent);
                        dialog.cancel();
                        ToastUtil.showToastShort("设置存储权限后^_^\n重新进入游戏即可更新~");
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                SystemClock.sleep(1500);
                                finish();
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ToastUtil.showToastShort("拒绝存储权限将不能进行更新");
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                SystemClock.sleep(1500);
                                finish();
                            }
                        });
                    }
                })
                .setCancelable(false)
                .setMessage("您已经禁止了存储权限,是否现在去设置里开启")
                .show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper acts only on request code 0, so results for other codes, such as the restore
        // prompt's 8, get no handling from it.
        SplashPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
