/*
 * Shows the extra settings screen, where onViewClicked dispatches each row tap: gift codes (after
 * login if needed), purchase restore, feedback, sharing, the update check, video, tips and logout.
 * An update check runs from the row tap through SettingMoreActivityPermissions to checkUpdate. Its
 * response passes from updateCallback to updateHandler, which compares versions, stores updateUrl
 * and updateVersion and opens the update dialog; the download button registered in
 * initUpdateDownloader reads those fields. Logout asks for confirmation, clears daily data, then
 * posts a sign-out request whose success resets local player state. The static loginOutCallback
 * and loginOutListener are shared by every instance.
 */
package com.branetix.extramessage.bili.setting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.busevents.CallLoginOutEvent;
import com.branetix.extramessage.bili.busevents.CallToRefreshAvatarEvent;
import com.branetix.extramessage.bili.busevents.CallToRefreshGameStateEvent;
import com.branetix.extramessage.bili.busevents.CallToUnlockEvent;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.helper.DialogActivityHelper;
import com.branetix.extramessage.bili.helper.MaterialDialog;
import com.branetix.extramessage.bili.helper.ShareMenuHandler;
import com.branetix.extramessage.bili.manager.DailyListManager;
import com.branetix.extramessage.bili.manager.FeedAvatarManager;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.UnlockManager;
import com.branetix.extramessage.bili.model.PlayerUserInfo;
import com.branetix.extramessage.bili.request.GetVersionRequest;
import com.branetix.extramessage.bili.request.SignOutRequest;
import com.branetix.extramessage.bili.services.APKDownLoadService;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.util.VersionUtil;
import com.branetix.extramessage.bili.widget.MaterialDesignDialogView;
import com.branetix.extramessage.bili.widget.popup.LoadingPopup;
import com.branetix.extramessage.bili.widget.popup.PopupLogin;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * SettingMoreActivityPermissions calls the annotated methods below, which is why they are
 * package-private.
 */
@RuntimePermissions
public class SettingMoreActivity extends BaseActivity {


    /**
     * Static, so one callback serves every instance and stays set until it is replaced;
     * confirmLogout calls it only when it is non-null.
     */
    public static LoginOutCallback loginOutCallback;

    /**
     * confirmLogout calls both methods back to back once daily data has been cleared, prepare
     * first.
     */
    public interface LoginOutCallback {
        /**
         * 退出前准备
         */
        void onLoginOutPrepare();

        /**
         * 退出后
         */
        void onLoginOutFinish();
    }


    /**
     * Static like loginOutCallback, and notified only after the server confirms sign-out.
     */
    public static LoginOutListener loginOutListener;

    public interface LoginOutListener {
        /**
         * 退出完成后，UI需要做的工作
         */
        void onLoggedOut();
    }

    @BindView(R.id.layout_login_out)
    LinearLayout layoutLoginOut;
    @BindView(R.id.tv_app_version)
    TextView tvAppVersion;
    @BindView(R.id.tv_channel)
    TextView tv_channel;
    @BindView(R.id.tv_feedback_text)
    TextView tv_feedback_text;

    /**
     * Created in onCreate; shown when the sign-out request starts and dismissed on either outcome.
     */
    private LoadingPopup loadingPopup;
    private ShareMenuHandler shareHelper;



    /**
     * Passed to DailyListManager.switchChapterAndClear so that the logout callbacks run once the
     * clear reports completion.
     */
    public interface DataClearCallback {
        void onDataCleared();

    }

    /**
     * Filled by updateHandler only when the server version is newer, and read later by the
     * download button listener; both stay null until an update has been found.
     */
    private String updateVersion;
    private String updateUrl;


    //callbacks
    private ResponseListener updateCallback = new ResponseListener() {
        @Override
        public void onStart(ApiResponse response) {
        }

        @Override
        public void onFailure(ApiResponse response) {
            Logger.d("onFailure: " + response.getMessage());
        }

        @Override
        public void onSuccess(ApiResponse response) {
            // Only code 16 is handled, which is the code checkUpdate sets on its request. The raw
            // body is handed to updateHandler as a what=0 message, so parsing and UI work happen
            // on the handler's thread.
            switch (response.getCode()) {
                case 16:
                    String updateResult = response.getRawBody();
                    Logger.d("onSuccess: " + updateResult);
                    Message message = updateHandler.obtainMessage();
                    message.what = 0;
                    message.obj = updateResult;
                    updateHandler.sendMessage(message);
                    break;

            }
        }
    };

    //handlers

    private Handler updateHandler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that constructed the
        // activity, so the dialog and toasts below run there even if the response arrives on
        // another thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String result = (String) msg.obj;
                    try {
                        final int currentVersion = VersionUtil.getAppVersionCode();    //当前版本号
                        Logger.d(">> checkUpdate: 当前的版本: " + currentVersion);
                        JSONObject object = new JSONObject(result);
                        // Versions compare as integer codes. With an installed code of 12, a
                        // server code of 13 opens the dialog, while 12 or lower shows the
                        // no-update toast.
                        int serverVersion = object.getInt("code");                    //服务器版本号
                        Logger.d(">> handleMessage: 服务器版本: " + serverVersion);
                        if (serverVersion > currentVersion) {
                            Logger.d("onSuccess: 有更新");
                            // getBoolean throws when the key is absent or not a boolean, so this
                            // line still requires the field. A missing force_update, url, version
                            // or desc ends in the catch below.
                            object.getBoolean("force_update");                         //是否强制更新
                            updateUrl = object.getString("url");                       //更新地址
                            updateVersion = object.getString("version");               //版本号字符串
                            String content = object.getString("desc");                 //更新描述
                            // A description of exactly "Test desc" is replaced by a built-in
                            // message.
                            if (content.equals("Test desc")) {
                                Logger.d("handleMessage: 使用默认字符");
                                content = "快来更新人家啦~\\(≧▽≦)/~";
                            }
                            showUpdateDialog(updateVersion, content);
                        } else {
                            Logger.d("onSuccess: 没有更新");
                            ToastUtil.showToastShort(getString(R.string.app_update_toast_noupdate));
                        }
                    } catch (JSONException e) {
                        // A malformed body, or any missing required key, ends here with a failure
                        // toast.
                        e.printStackTrace();
                        ToastUtil.showToastShort("检查更新失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_more_setting);

        ButterKnife.bind(this);
        // The guard avoids the exception EventBus raises when the same object registers twice;
        // onDestroy undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setTitleBarMode(17);
        showTitle("更多");

        // For example, a version name of 1.2.0 shows as V1.2.0.
        tvAppVersion.setText("V" + VersionUtil.getAppVersionName());
        tv_channel.setText("渠道: " + getResources().getString(R.string.CHANNEL_NAME));

        shareHelper = new ShareMenuHandler(this);

        // the logout entry stays hidden regardless of the login state
        GameManager.INSTANCE.getLocalPlayerInfo().hasLogin();
        layoutLoginOut.setVisibility(View.GONE);

        // The popup title is set to the logout-in-progress text because requestLoginOut is its
        // only user.
        loadingPopup = new LoadingPopup(this);
        loadingPopup.setTitle(StringUtil.getResourceString(R.string.action_doing_loginout));

        // Feedback info is refreshed first, and initUpdateDownloader then registers the download
        // listener that the update dialog will use.
        refreshFeedbackInfo();
        initUpdateDownloader();
    }

    /**
     * 刷新阿里百川反馈信息
     */
    private void refreshFeedbackInfo() {
        //更新阿里反馈信息
        try {
            FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
                @Override
                public void onSuccess(final int unread) {
                    // With 3 unread, the label becomes the feedback text plus " (3) " with that
                    // suffix highlighted in the feedback red; with 0 the plain text is shown.
                    String feedbackText = StringUtil.getResourceString(R.string.other_feedback);
                    String extraText = " (" + String.valueOf(unread) + ") ";
                    if (unread > 0) {
                        tv_feedback_text.setText(StringUtil.highLightKeyWord(extraText, UIHelper.getResourceColor(R.color.ali_feedback_red), feedbackText + extraText));
                    } else {
                        tv_feedback_text.setText(feedbackText);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    // The label resets only when an error message is present; otherwise it keeps
                    // whatever it showed before.
                    if (!TextUtils.isEmpty(s)) {
                        tv_feedback_text.setText(R.string.other_feedback);
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown by the feedback call itself is only logged, so the user info
            // below is still sent.
            e.printStackTrace();
        }
        // When the player is logged in, the uid, nickname, shown gender, shown age and avatar go
        // to the feedback service as extra info. A put that fails is logged, and the fields added
        // before it are still sent.
        PlayerUserInfo localPlayerInfo = GameManager.INSTANCE.getLocalPlayerInfo();
        if (localPlayerInfo.hasLogin()) {
            JSONObject object = new JSONObject();
            try {
                object.put("uid", localPlayerInfo.getUserid());
                object.put("name", localPlayerInfo.getNickname());
                object.put("gender", localPlayerInfo.getShowGender());
                object.put("age", localPlayerInfo.getShowAge());
                object.put("avatar", localPlayerInfo.getAvatar());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FeedbackAPI.setAppExtInfo(object);
        }
    }


    @OnClick({
            R.id.layout_ticket,
            R.id.layout_restore_buy,
            R.id.layout_feedback,
            R.id.layout_discuss,
            R.id.layout_share_to_friend,
            R.id.layout_app_version,
            R.id.layout_animation,
            R.id.layout_tips,
            R.id.layout_login_out
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_ticket://兑换礼券
                // Logged-in users go straight to gift code exchange; others log in first and reach
                // it through showLoginPopup on success.
                if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {

                    ActivityLauncher.startToGiftCodeExchangeActivity(this);
                } else {
                    showLoginPopup();
                }
                break;
            case R.id.layout_restore_buy://同步购买
                Logger.ds("更新服务器投喂记录");
                // Both sync outcomes re-pick the current avatar. Success also posts an avatar
                // refresh event and then chooses between the dialog and the toast.
                UnlockManager.syncPurchaseRecords(new CallToUnlockEvent() {
                    @Override
                    public void unlock(String androidPayLoad) {
                        GameManager.INSTANCE.findAndSetCurrentAvatar();
                        EventBus.getDefault().post(new CallToRefreshAvatarEvent());
                        List<String> unlockAvatarList = new ArrayList<>();
                        unlockAvatarList.add("1.1");
                        unlockAvatarList.add("2.1");
                        unlockAvatarList.add("1");
                        unlockAvatarList.add("2");
                        unlockAvatarList.add("3");
                        unlockAvatarList.add("4");
                        unlockAvatarList.add("5");
                        boolean hasUnlocked = false;
                        // Restore counts as successful when any of these seven ids is unlocked
                        // after the sync. For example, if only 2.1 is unlocked, the success dialog
                        // still shows.
                        for (int i = 0; i < unlockAvatarList.size(); i++) {
                            if (UnlockManager.hasUnlocked(unlockAvatarList.get(i))) {
                                hasUnlocked = true;
                            }
                        }

                        if (hasUnlocked) {
                            showRestoreDialog(StringUtil.getResourceString(R.string.dialog_restore_success));
                        } else {
                            ToastUtil.showToastShort(StringUtil.getResourceString(R.string.dialog_restore_failed));
                        }
                    }

                    @Override
                    public void failToUnlock() {
                        GameManager.INSTANCE.findAndSetCurrentAvatar();
                        ToastUtil.showToastShort(StringUtil.getResourceString(R.string.tips_network_failed));
                    }
                });
                break;

            case R.id.layout_feedback://意见反馈
                // Opening the feedback screen drops the unread count from the label at once,
                // without fetching a new count.
                FeedbackAPI.openFeedbackActivity();
                tv_feedback_text.setText(R.string.other_feedback);
                break;
            case R.id.layout_discuss://讨论
                ToolUtil.visitorUmengEventStatistics(this, "discuss_game");
                ToolUtil.discussGame(this);
                break;
            case R.id.layout_share_to_friend://分享给好友
                shareHelper.showPopup();
                break;
            case R.id.layout_app_version://更新
                // Goes through the permission helper, which reaches checkUpdateWithPermission
                // either directly or after the user grants storage access.
                SettingMoreActivityPermissions.requestStoragePermission(this);
                break;
            case R.id.layout_animation://视频
                ActivityLauncher.startToVideoActivity(this, 1);
                break;
            case R.id.layout_tips://提示
                ActivityLauncher.startToWebViewActivity(this, "http://app-maker.example/qa", "异次元指南");
                break;
            case R.id.layout_login_out:
                confirmLogout();
                break;
        }
    }

    private void showLoginPopup() {
        final PopupLogin popupLogin = new PopupLogin(this);
        popupLogin.setCallback(new PopupLogin.LoginCallback() {
            @Override
            public void onSuccess() {
                // On success the popup closes and the user continues to gift code exchange; a
                // failed login does nothing.
                popupLogin.dismiss();
                Logger.d("onSuccess: 更新登录信息");
                ActivityLauncher.startToGiftCodeExchangeActivity(SettingMoreActivity.this);
            }
            @Override
            public void onFailure() {
            }
        });
        popupLogin.loginWithSdk();
    }

    //退出登录
    public void confirmLogout() {
        // The dialog has a null title and a confirmation message; nothing happens until the
        // positive button is pressed.
        MaterialDialog.create(this, null, StringUtil.getResourceString(R.string.dialog_loginout_tips), 0, new MaterialDesignDialogView.DialogPositiveListener() {
            @Override
            public boolean onPositiveClick() {
                // The logout callbacks fire from the clear's completion callback, not here.
                // requestLoginOut is called as soon as switchChapterAndClear returns, whether or
                // not that callback has run by then.
                DailyListManager.switchChapterAndClear(new DataClearCallback() {
                    @Override
                    public void onDataCleared() {
                        if (loginOutCallback != null){
                            loginOutCallback.onLoginOutPrepare();
                            loginOutCallback.onLoginOutFinish();
                        }
                    }
                });
                requestLoginOut();
                return true;
            }
        }).setOkText(StringUtil.getResourceString(R.string.action_loginout)).showSafely();
    }

    private void requestLoginOut() {
        // The token is read when the request is built, before a successful response clears local
        // login state.
        final String token = GameManager.INSTANCE.getLocalPlayerInfo().getToken();
        SignOutRequest request = new SignOutRequest(token);
        request.setListener(new ResponseListener() {
            @Override
            public void onStart(ApiResponse response) {
                loadingPopup.showPopupWindow();
            }
            @Override
            public void onFailure(ApiResponse response) {
                loadingPopup.dismiss();
            }

            @Override
            public void onSuccess(ApiResponse response) {
                loadingPopup.dismiss();
                try {
                    // The response data must be a Boolean; null or any other type throws and is
                    // handled as a failed logout below.
                    boolean result = (boolean) response.getData();

                    if (result) {
                        // The player is logged out locally before the event is posted, so
                        // subscribers already see the logged-out state; the avatar and feed avatar
                        // state are reset last.
                        GameManager.INSTANCE.getLocalPlayerInfo().loginOut();
                        EventBus.getDefault().post(new CallLoginOutEvent());
                        layoutLoginOut.setVisibility(View.GONE);

                        ToastUtil.showToastShort(R.string.toast_loginout_success);
                        if (loginOutListener != null) {
                            loginOutListener.onLoggedOut();
                        }
                        GameManager.INSTANCE.findAndSetCurrentAvatar();

                        FeedAvatarManager.getInstance().reset();

                    } else {
                        ToastUtil.showToastShort(R.string.toast_loginout_falied);
                    }
                } catch (Exception e) {
                    // Any exception, from the cast or from the reset steps above, ends with the
                    // same failure toast as a false result.
                    ToastUtil.showToastShort(R.string.toast_loginout_falied);
                }
            }
        });
        request.post();
    }

    /**
     * Called by SettingMoreActivityPermissions once storage access is held, either immediately or
     * after a grant.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void checkUpdateWithPermission() {
        checkUpdate();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: OK asks the system for the
     * permission, and cancel reports denial through the request handler.
     */
    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showRationale(final PermissionRequest request) {
        new AlertDialog.Builder(this).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        }).setCancelable(false).setMessage("更新需要存储权限，请授予我们存储权限^_^").show();
    }

    /**
     * Reached when the user refuses in the rationale dialog, or in the system prompt while a
     * rationale is still allowed.
     */
    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onUpdatePermissionDenied() {
        ToastUtil.showToastShort("拒绝存储权限将不能进行更新");
    }

    /**
     * OK opens this app's detail page in system settings, where the permission can still be
     * granted; both buttons close the dialog.
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onUpdatePermissionNeverAskAgain() {
        new AlertDialog.Builder(this).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = ToolUtil.getAppDetailSettingIntent(SettingMoreActivity.this);
                startActivity(intent);

                dialog.cancel();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setCancelable(false).setMessage("您已经禁止了存储权限,是否现在去设置里开启").show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is forwarded to the helper, which ignores every request code except its own
        // 4.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SettingMoreActivityPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    private void checkUpdate() {
        Logger.d("checkUpdate: 检查更新...");
        GetVersionRequest request = new GetVersionRequest();
        // Code 16 tags this request so that updateCallback acts on its response.
        request.setRequestCode(16);
        request.setListener(updateCallback);
        request.get();
    }

    private void showUpdateDialog(String version, String content) {
        Intent updateIntent = new Intent(this, DialogActivityHelper.class);
        Bundle bundle = new Bundle();
        // For example, version 1.2.0 gives the update title followed by "( 1.2.0 )".
        String title = getString(R.string.app_update_title) + "( " + version + " )";
        bundle.putString("type", "update");
        bundle.putString("title", title);
        bundle.putString("content", content);
        // The type, title and content travel together as one nested Bundle under the extra key
        // "bundle".
        updateIntent.putExtra("bundle", bundle);
        startActivity(updateIntent);
        // Called right after startActivity so that the alpha transition applies to this launch.
        UIHelper.overridePendingTransitionWithAlpha(this);
    }

    private void initUpdateDownloader() {
        // The listener is set statically on DialogActivityHelper and reads updateUrl and
        // updateVersion only when clicked, so the download uses whatever the last newer-version
        // response stored.
        DialogActivityHelper.setUpdateListener(new DialogActivityHelper.UpdateDialogListener() {
            @Override
            public void onUpdateClick() {
                APKDownLoadService.startDownload(SettingMoreActivity.this, updateUrl, "异次元通讯", updateVersion);
            }

            @Override
            public void onCancelClick() {
                Logger.d("onCancelUpdate: 什么都不干");
            }
        });
    }

    private void showRestoreDialog(String text) {
        // OK posts CallToRefreshGameStateEvent to its subscribers; both buttons return true.
        MaterialDialog.create(this, "", text, 1,
                new MaterialDesignDialogView.DialogClickListener() {
                    @Override
                    public boolean onPositiveClick() {
                        EventBus.getDefault().post(new CallToRefreshGameStateEvent());
                        return true;
                    }

                    @Override
                    public boolean onNegativeClick() {
                        return true;
                    }
                }).showSafely();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the guarded registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Replaces any previous callback for all instances; passing null stops the logout callbacks
     * from firing.
     */
    public static void setLoginOutCallback(LoginOutCallback callback) {
        SettingMoreActivity.loginOutCallback = callback;
    }

    /**
     * Replaces any previous listener for all instances; null disables the post-logout
     * notification.
     */
    public static void setLoginOutListener(LoginOutListener listener) {
        SettingMoreActivity.loginOutListener = listener;
    }
}
