/*
 * Settings screen: it loads four on/off preferences from PrefsStore into toggle views and writes
 * each change back, sizes its views from the screen width, and offers language choice, sign-out
 * and an update check. onCreate builds everything through setupViews, which must run
 * setupListeners, and so findViews, before any other method touches a view field. Sign-out posts a
 * SignOutRequest; a true result clears local login, posts CallLoginOutEvent and notifies the
 * static loginOutListener. The update check runs only once PermissionsDispatcher grants storage
 * access, and its response goes through messageHandler, which stores updateUrl for the download
 * started from DialogActivityHelper.
 */
package com.branetix.extramessage.bili.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.base.interfaces.BooleanChangeListener;
import com.branetix.extramessage.bili.base.interfaces.MultiClickListener;
import com.branetix.extramessage.bili.busevents.CallLanguageEvent;
import com.branetix.extramessage.bili.busevents.CallLoginOutEvent;
import com.branetix.extramessage.bili.busevents.ChangeChapterEvent;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.helper.DialogActivityHelper;
import com.branetix.extramessage.bili.helper.MaterialDialog;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.MusicManager;
import com.branetix.extramessage.bili.model.savedata.PlayedSaveInfo;
import com.branetix.extramessage.bili.request.GetVersionRequest;
import com.branetix.extramessage.bili.request.SignOutRequest;
import com.branetix.extramessage.bili.services.APKDownLoadService;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.util.VersionUtil;
import com.branetix.extramessage.bili.widget.MaterialDesignDialogView;
import com.branetix.extramessage.bili.widget.ToggleImageView;
import com.branetix.extramessage.bili.widget.ToggleTextview;
import com.branetix.extramessage.bili.widget.popup.LoadingPopup;
import com.branetix.extramessage.bili.widget.popup.PopupSelectLanguage;
import com.branetix.extramessage.bili.widget.popup.PopupServerTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher builds SettingActivityPermissions from the annotated methods below; calls
 * must go through that class rather than calling checkUpdateWithPermission directly.
 */
@RuntimePermissions
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private View firstDivider, secondDivider;
    private ImageView closeButton;
    private ScrollView contentScroller;
    private TextView settingTitle, productionTeamText, userIdText, languageText, versionText, updateText;
    private ToggleImageView backgroundMusicToggle, buttonMusicToggle;
    private ToggleTextview fastModeToggle, notificationToggle;
    private TextView loginOutText;

    /**
     * Shown while the sign-out request runs and dismissed on success or failure; its title is set
     * once in setupViews.
     */
    private LoadingPopup loadingPopup;
    private PopupSelectLanguage languagePopup;
    private PopupServerTool serverToolPopup;

    /**
     * Static, so it outlives any single activity instance; it is called only after a successful
     * sign-out and may be null.
     */
    public static LoginOutListener loginOutListener;

    /**
     * Closes the settings screen whenever a chapter change is posted on the EventBus.
     */
    @Subscribe
    public void onEventMainThread(ChangeChapterEvent event) {
        finish();
    }

    /**
     * The null check skips the refresh if the event arrives before findViews has filled the view
     * fields.
     */
    @Subscribe
    public void onEventMainThread(CallLanguageEvent event) {
        if (languageText != null) {
            refreshViews();
        }
    }

    /**
     * Re-reads localized strings and the four preferences after a language change; the defaults
     * match setupListeners: true for both music toggles and notification, false for fast mode.
     */
    private void refreshViews() {
        settingTitle.setText(R.string.setting);
        productionTeamText.setText(R.string.game_project);

        languageText.setText(StringUtil.getResourceStringAndFormat(R.string.setting_change_language, GameManager.INSTANCE.getCurrentLanguageName()));

        boolean isBackgroundMusicOn = PrefsStore.getBoolean("background_music_on_off", true);
        boolean isButtonSoundMusicOn = PrefsStore.getBoolean("button_music_on_off", true);
        boolean isNotificationMusicOn = PrefsStore.getBoolean("notification_on_off", true);
        boolean isFastModeOn = PrefsStore.getBoolean("fast_mode_on_off", false);

        backgroundMusicToggle.setSelected(isBackgroundMusicOn);
        buttonMusicToggle.setSelected(isButtonSoundMusicOn);
        notificationToggle.setSelected(isNotificationMusicOn);
        fastModeToggle.setSelected(isFastModeOn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupViews();
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void setupViews() {
        // Must run first: setupListeners calls findViews, and updateFastModeVisibility below uses
        // fastModeToggle.
        setupListeners();
        loadingPopup = new LoadingPopup(this);
        serverToolPopup = new PopupServerTool(this);
        loadingPopup.setTitle(StringUtil.getResourceString(R.string.action_doing_loginout));
        updateFastModeVisibility();
    }

    private void findViews() {
        productionTeamText = (TextView) findViewById(R.id.tv_production_team);
        secondDivider = findViewById(R.id.v_second_divider);
        languageText = (TextView) findViewById(R.id.tv_choose_language);
        fastModeToggle = (ToggleTextview) findViewById(R.id.tv_fast_mode);
        notificationToggle = (ToggleTextview) findViewById(R.id.tg_notification);
        backgroundMusicToggle = (ToggleImageView) findViewById(R.id.siv_background_music);
        buttonMusicToggle = (ToggleImageView) findViewById(R.id.siv_button_music);
        firstDivider = findViewById(R.id.v_first_divider);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        contentScroller = (ScrollView) findViewById(R.id.scroller_content);
        settingTitle = (TextView) findViewById(R.id.tv_setting);
        userIdText = (TextView) findViewById(R.id.tv_userid);
        versionText = (TextView) findViewById(R.id.tv_version);
        loginOutText = (TextView) findViewById(R.id.tv_loginout);
        updateText = (TextView) findViewById(R.id.tv_update);
    }

    /**
     * Besides attaching listeners, this fills the initial texts and toggle states, so it also has
     * to run before refreshViews can work.
     */
    private void setupListeners() {
        findViews();

        languageText.setText(StringUtil.getResourceStringAndFormat(R.string.setting_change_language, GameManager.INSTANCE.getCurrentLanguageName()));
        languagePopup = new PopupSelectLanguage(this);

        versionText.setText("\tver: " + VersionUtil.getAppVersionName() + "\t");
        versionText.setOnClickListener(this);

        boolean hasLogin = GameManager.INSTANCE.getLocalPlayerInfo().hasLogin();
        // The sign-out entry is only visible to a logged-in player and is hidden again after a
        // successful sign-out.
        loginOutText.setVisibility(hasLogin ? View.VISIBLE : View.GONE);

        applyViewSizes();

        boolean isBackgroundMusicOn = PrefsStore.getBoolean("background_music_on_off", true);
        boolean isButtonSoundMusicOn = PrefsStore.getBoolean("button_music_on_off", true);
        boolean isNotificationMusicOn = PrefsStore.getBoolean("notification_on_off", true);
        boolean isFastModeOn = PrefsStore.getBoolean("fast_mode_on_off", false);

        backgroundMusicToggle.setSelected(isBackgroundMusicOn);
        buttonMusicToggle.setSelected(isButtonSoundMusicOn);
        notificationToggle.setSelected(isNotificationMusicOn);
        fastModeToggle.setSelected(isFastModeOn);

        // Each toggle writes its new state straight to PrefsStore; only the background music
        // toggle also acts at once, resuming or pausing playback.
        backgroundMusicToggle.setSelectListener(new BooleanChangeListener() {

            @Override
            public void onChanged(boolean selected) {
                PrefsStore.putBoolean("background_music_on_off", selected);
                if (selected) {
                    MusicManager.INSTANCE.playBackgroundMusicIfOn();
                } else {
                    MusicManager.INSTANCE.pauseBackgroundMusic();
                }
            }
        });
        buttonMusicToggle.setSelectListener(new BooleanChangeListener() {

            @Override
            public void onChanged(boolean selected) {
                PrefsStore.putBoolean("button_music_on_off", selected);
            }
        });
        fastModeToggle.setSelectListener(new BooleanChangeListener() {

            @Override
            public void onChanged(boolean selected) {
                PrefsStore.putBoolean("fast_mode_on_off", selected);
            }
        });
        notificationToggle.setSelectListener(new BooleanChangeListener() {

            @Override
            public void onChanged(boolean selected) {
                PrefsStore.putBoolean("notification_on_off", selected);
            }
        });
        languageText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                languagePopup.showPopupWindow();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
        productionTeamText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityLauncher.startToCreatorActivity(SettingActivity.this);
            }
        });

        // After 300 ms, on the very first visit only, scrolls to the bottom; the flag is cleared
        // before scrolling, so later visits keep the top position.
        contentScroller.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (PrefsStore.getBoolean("is_first_go_setting", true)) {
                    PrefsStore.putBoolean("is_first_go_setting", false);
                    contentScroller.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }
        }, 300);

        // A multi-click on the title reveals the guest identification in userIdText; a single
        // click does nothing.
        settingTitle.setOnClickListener(new MultiClickListener() {

            @Override
            public void onMultiClick() {
                userIdText.setText(DeviceUtil.getGuestIdentification());
                userIdText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSingleClick() {
            }
        });
        // Returning true consumes the long press, so it only opens the server tool popup.
        settingTitle.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                serverToolPopup.showPopupWindow();
                return true;
            }
        });
        // Copies the guest id, then hides the text again; returning false leaves the event
        // unconsumed.
        userIdText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ToolUtil.copyToClipboardAndToast(v.getContext(), DeviceUtil.getGuestIdentification());
                userIdText.setVisibility(View.GONE);
                return false;
            }
        });

        loginOutText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoginOutDialog();
            }
        });

        // Goes through the permission helper; checkUpdate runs only once storage permission is
        // granted, and otherwise a denied or never-ask-again handler runs.
        updateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 检查权限
                SettingActivityPermissions.requestStoragePermission(SettingActivity.this);
            }
        });

        //设置更新dialog的监听
        setupUpdateDialog();
    }

    private void showLoginOutDialog() {
        // The positive button starts the sign-out request; returning true from onPositiveClick is
        // passed back to MaterialDialog.
        MaterialDialog.create(this, null, StringUtil.getResourceString(R.string.dialog_loginout_tips), 0, new MaterialDesignDialogView.DialogPositiveListener() {

            @Override
            public boolean onPositiveClick() {
                requestLoginOut();
                return true;
            }
        }).setOkText(StringUtil.getResourceString(R.string.action_loginout)).showSafely();
    }

    /**
     * Sends the stored token; the listener drives loadingPopup and, on success, the local logout.
     */
    private void requestLoginOut() {
        String token = GameManager.INSTANCE.getLocalPlayerInfo().getToken();
        SignOutRequest signOutRequest = new SignOutRequest(token);
        signOutRequest.setListener(new ResponseListener() {

            @Override
            public void onStart(ApiResponse apiResponse) {
                loadingPopup.showPopupWindow();
            }

            @Override
            public void onFailure(ApiResponse apiResponse) {
                loadingPopup.dismiss();
            }

            @Override
            public void onSuccess(ApiResponse apiResponse) {
                loadingPopup.dismiss();
                try {
                    // A null or non-Boolean payload throws while casting or unboxing, and the
                    // catch below turns that into the failure toast.
                    boolean loginOutSuccess = (Boolean) apiResponse.getData();
                    if (loginOutSuccess) {
                        // The order matters: local state is cleared before the event and the
                        // static listener fire, so receivers see a logged-out player.
                        GameManager.INSTANCE.getLocalPlayerInfo().loginOut();
                        EventBus.getDefault().post(new CallLoginOutEvent());
                        loginOutText.setVisibility(View.GONE);
                        ToastUtil.showToastShort(R.string.toast_loginout_success);
                        if (loginOutListener != null) {
                            loginOutListener.onLoginOut();
                        }
                    } else {
                        ToastUtil.showToastShort(R.string.toast_loginout_falied);
                    }
                } catch (Exception e) {
                    ToastUtil.showToastShort(R.string.toast_loginout_falied);
                }
            }
        });
        signOutRequest.post();
    }

    /**
     * All sizes scale with AppConfig.screenWidth. For 1080 px: dividers 712 px wide (1080 × 0.66 =
     * 712.8, truncated), toggles 108 × 108 with padding 21 (108 × 0.2 = 21.6), text rows 594 px
     * wide.
     */
    private void applyViewSizes() {
        float dividerWidth = AppConfig.screenWidth * 0.66f;
        float togglerWidth = AppConfig.screenWidth * 0.10f;
        float textWidth = AppConfig.screenWidth * 0.55f;
        UIHelper.setViewSize(firstDivider, (int) dividerWidth, UIHelper.dipToPx(1));
        UIHelper.setViewSize(secondDivider, (int) dividerWidth, UIHelper.dipToPx(1));

        int psdding = (int) (togglerWidth * 0.2f);
        buttonMusicToggle.setPadding(psdding, psdding, psdding, psdding);
        backgroundMusicToggle.setPadding(psdding, psdding, psdding, psdding);

        UIHelper.setViewSize(buttonMusicToggle, (int) togglerWidth, (int) togglerWidth);
        UIHelper.setViewSize(backgroundMusicToggle, (int) togglerWidth, (int) togglerWidth);

        // Only the width is derived here; -100 is passed as the height argument unchanged.
        UIHelper.setViewSize(fastModeToggle, (int) textWidth, -100);
        UIHelper.setViewSize(notificationToggle, (int) textWidth, -100);
        UIHelper.setViewSize(languageText, (int) textWidth, -100);
        UIHelper.setViewSize(productionTeamText, (int) textWidth, -100);
        UIHelper.setViewSize(loginOutText, (int) textWidth, -100);
        UIHelper.setViewSize(updateText, (int) textWidth, -100);
    }

    /**
     * Fast mode is shown only if a save exists, has at least one completed or failed run, has a
     * non-empty played chapter id, and is not flagged as initialize. For example, 0 completes, 2
     * fails, chapter "c1" and not initialized gives visible.
     */
    private void updateFastModeVisibility() {
        PlayedSaveInfo savaInfo = GameManager.INSTANCE.getCurrentPlayedInfo();

        boolean visible = false;
        if (savaInfo != null) {
            visible = savaInfo.getCompeleteCount() > 0 || savaInfo.getFailedCount() > 0;
            visible = visible && !savaInfo.getPlayedChapterid().isEmpty();
            visible = visible && !savaInfo.isInitialize();
        }
        fastModeToggle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate so the bus no longer holds this finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The version text has this activity as its click listener; a click only logs.
            case R.id.tv_version:
                Logger.d("onClick: nothing to do");
                break;
        }
    }

    /**
     * Called by PermissionsDispatcher once WRITE_EXTERNAL_STORAGE is granted, either at once or
     * after the user accepts the prompt.
     */
    @NeedsPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void checkUpdateWithPermission() {
        checkUpdate();
    }

    @OnPermissionDenied(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionDenied() {
        // The user refused this time, so only a short toast is shown and no update check runs.
        ToastUtil.showToastShort("拒绝存储权限将不能进行更新");
    }


    @OnNeverAskAgain(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionNeverAskAgain() {
        // The system prompt will no longer appear, so this non-cancelable dialog offers to open
        // the app's detail settings page; the negative button just closes it.
        new AlertDialog.Builder(this)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = ToolUtil.getAppDetailSettingIntent(SettingActivity.this);
                        startActivity(intent);
                        dialog.cancel();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage("您已经禁止了存储权限,是否现在去设置里开启")
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so PermissionsDispatcher can route it to the granted, denied or
        // never-ask-again method above.
        SettingActivityPermissions.handlePermissionResult(this, requestCode, grantResults);
    }


    //更新相关

    private String updateUrl;

    /**
     * Only responses whose code is 16 are handled, matching the request code set in checkUpdate;
     * the raw body goes to messageHandler, where parsing and UI work happen.
     */
    private ResponseListener updateCallback = new ResponseListener() {

        @Override
        public void onStart(ApiResponse apiResponse) {
        }

        @Override
        public void onFailure(ApiResponse apiResponse) {
            Logger.d("onFailure: " + apiResponse.getMessage());
        }

        @Override
        public void onSuccess(ApiResponse apiResponse) {
            switch (apiResponse.getCode()) {
                case 16: {
                    String data = apiResponse.getRawBody();
                    Logger.d("onSuccess: " + data);

                    // send message to handler
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = data;
                    messageHandler.sendMessage(msg);
                }
                break;
            }
        }
    };

    private void checkUpdate() {
        Logger.d("checkUpdate: 检查更新...");
        GetVersionRequest request = new GetVersionRequest();
        // The same 16 is checked in updateCallback.onSuccess; changing one without the other means
        // update responses are ignored.
        request.setRequestCode(16);
        request.setListener(updateCallback);
        request.get();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    String data = (String) msg.obj;

                    try {
                        int versionCode = VersionUtil.getAppVersionCode();
                        Logger.d(">> checkUpdate: 当前的版本: " + versionCode);

                        JSONObject obj = new JSONObject(data);
                        // getInt, getBoolean and getString throw JSONException when a key is
                        // missing or has the wrong type, which ends in the failure toast below.
                        int serverVersionCode = obj.getInt("code");
                        Logger.d(">> handleMessage: 服务器版本: " + serverVersionCode);

                        // Only a strictly larger server code counts as an update: server 12
                        // against local 11 opens the dialog, while 11 against 11 shows the
                        // no-update toast.
                        if (serverVersionCode > versionCode) {
                            Logger.d("onSuccess: 有更新");

                            boolean forceUpdate = obj.getBoolean("force_update");
                            // Saved before the dialog opens, so the update listener has a URL once
                            // the user confirms.
                            updateUrl = obj.getString("url");
                            String versionName = obj.getString("version");

                            String desc = obj.getString("desc");
                            // A description equal to "Test desc" is replaced with a built-in
                            // default text.
                            if (desc.equals("Test desc")) {
                                Logger.d("handleMessage: 使用默认字符");
                                desc = "快来更新人家啦~\\(≧▽≦)/~";
                            }

                            // 显示update提示框
                            showUpdateDialog(versionName, desc);
                        } else {
                            Logger.d("onSuccess: 没有更新");
                            ToastUtil.showToastShort(getString(R.string.app_update_toast_noupdate));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToastShort("检查更新失败");
                    }
                }
                break;
            }
        }

    };

    private void showUpdateDialog(String versionName, String desc) {
        // DialogActivityHelper reads a "bundle" extra holding type, title and content; the title
        // becomes the update title followed by the version in parentheses, for example "( 1.2.0
        // )".
        Intent intent = new Intent(this, DialogActivityHelper.class);
        Bundle params = new Bundle();

        String title = getString(R.string.app_update_title) + "( " + versionName + " )";
        params.putString("type", "update");
        params.putString("title", title);
        params.putString("content", desc);
        intent.putExtra("bundle", params);

        SettingActivity.this.startActivity(intent);
        // Called right after startActivity so the fade transition applies to this launch.
        UIHelper.overridePendingTransitionWithAlpha(this);

    }

    private void setupUpdateDialog() {
        // Registered on DialogActivityHelper during setup, before any update dialog can open; it
        // reads updateUrl at click time, not at registration.
        DialogActivityHelper.setUpdateListener(new DialogActivityHelper.UpdateDialogListener() {

            @Override
            public void onUpdateClick() {
                APKDownLoadService
                        .startDownload(SettingActivity.this, updateUrl
                                , "异次元通讯", "");
            }

            @Override
            public void onCancelClick() {
                Logger.d("onCancelUpdate: 什么都不干");
            }
        });
    }


    /**
     * Implemented outside this class and set through the static loginOutListener field; it is
     * called once per successful sign-out.
     */
    public interface LoginOutListener {

        public void onLoginOut();
    }

}
