/*
 * Shows an account popup with three controls: close, edit and logout. The edit control takes one
 * of two paths, chosen by the login state that is read once when the popup is built. When logged
 * out, it requests storage permission and starts the SDK login. When logged in, it opens the
 * player info editor. Logout asks for confirmation, clears daily list data, then sends a sign-out
 * request with the stored token and posts a CallToLogoutBili event. A true response logs the local
 * player out, posts CallLoginOutEvent, calls the static success listener, and resets the current
 * and feed avatars.
 */
package com.branetix.extramessage.bili.module.view;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.busevents.CallLoginOutEvent;
import com.branetix.extramessage.bili.busevents.CallToLogoutBili;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.helper.MaterialDialog;
import com.branetix.extramessage.bili.helper.PermissionHelper;
import com.branetix.extramessage.bili.manager.DailyListManager;
import com.branetix.extramessage.bili.manager.FeedAvatarManager;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.request.SignOutRequest;
import com.branetix.extramessage.bili.setting.SettingMoreActivity;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.MaterialDesignDialogView;
import com.branetix.extramessage.bili.widget.popup.LoadingPopup;
import com.branetix.extramessage.bili.widget.popup.PopupLogin;

import org.greenrobot.eventbus.EventBus;

import razerdp.basepopup.BasePopupWindow;

public class AccountView extends BasePopupWindow implements View.OnClickListener {
    /**
     * 登陆POP
     */
    private PopupLogin loginPopup;
    /**
     * 是否已经登录Bilibili
     */
    private boolean isLoggedIn;


    /**
     * 登出Popup
     */
    private LoadingPopup loadingPopup;

    /**
     * findViewById reads from the layout built from onCreatePopupView, so the button fields are
     * filled here before initViews sizes them and attaches listeners.
     */
    public AccountView(Activity activity) {
        super(activity);
        setDismissWhenTouchOuside(true);

        closeButton = (ImageView) findViewById(R.id.iv_close);
        editButton = (TextView) findViewById(R.id.tv_edit);
        logoutButton = (TextView) findViewById(R.id.tv_logout);

        loginPopup = new PopupLogin(getContext());

        // Read only once, so a login finished while this popup stays open does not change which
        // branch the edit button takes.
        isLoggedIn = GameManager.INSTANCE.getLocalPlayerInfo().hasLogin();

        loadingPopup = new LoadingPopup(getContext());
        // One loading popup is reused: every sign-out request shows it in onStart and hides it on
        // success or failure.
        loadingPopup.setTitle(StringUtil.getResourceString(R.string.action_doing_loginout));

        initViews();
    }

    @Override
    protected Animation initShowAnimation() {
        return getDefaultScaleAnimation();
    }

    @Override
    public View getClickToDismissView() {
        return getPopupWindowView();
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_account);
    }

    @Override
    public View initAnimaView() {
        // The scale animation from initShowAnimation runs on this container rather than on the
        // whole popup view.
        return findViewById(R.id.popup_container);
    }

    /* ------> View Init <------ */

    ImageView closeButton;

    TextView editButton;
    TextView logoutButton;

    private void initViews() {
        setViewSizes();

        // Enlarges the small close icon's touch area by 30 on every side.
        UIHelper.expandViewTouchDelegate(closeButton, 30, 30, 30, 30);
        UIHelper.setViewsClickListener(this, closeButton, editButton, logoutButton);
    }

    private void setViewSizes() {
        // Both buttons get 55% of the screen width as their first size value (a 1080 width gives
        // 594 after the int cast); -100 is handed to UIHelper unchanged for the other value.
        float buttonHeight = AppConfig.screenWidth * 0.55F;

        UIHelper.setViewSize(editButton, (int) buttonHeight, -100);
        UIHelper.setViewSize(logoutButton, (int) buttonHeight, -100);
    }

    @Override
    public void showPopupWindow() {
        // Only delegates to the base class.
        super.showPopupWindow();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_edit:
                // The permission request and the SDK login start together; the login does not wait
                // for the grant, and this popup stays open on that path.
                if (!isLoggedIn) {
                    requestStoragePermission();
                    loginPopup.loginWithSdk();
                } else {
                    ActivityLauncher.startToPlayerInfoEditActivity(getContext());
                    dismiss();
                }
                break;
            case R.id.tv_logout:
                // The dialog is shown before this popup is dismissed; its callbacks still use this
                // instance's context and loading popup afterwards.
                showLogoutDialog();
                dismiss();
                break;
        }
    }


    public void requestStoragePermission() {
        // Request code 8 must match the case in the callback below; a grant is only logged.
        PermissionHelper.requestPermission(getContext(), 8,
                new PermissionHelper.PermissionGrantedListener() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        switch (requestCode) {
                            case 8:
                                Logger.ds("\u5b58\u50a8\u6743\u9650\u6388\u6743");
                                break;
                        }
                    }
                });
    }


    /* ------> 登出操作 <------ */

    public interface LogoutSuccessListener {

        /**
         * 登出接口完成, 登出成功
         */
        void onLogoutSuccess();

    }

    /**
     * logout() calls both methods back to back, before the sign-out request is even posted, so
     * they do not bracket the network call.
     */
    public interface LogoutStateListener {

        /**
         * 开始登出
         */
        void onLogoutBegin();

        /**
         * 结束登出
         */
        void onLogoutEnd();

    }

    /**
     * Static, so one listener is shared by every AccountView and kept until it is replaced through
     * the setter.
     */
    public static LogoutStateListener logoutListener;

    public static LogoutSuccessListener logoutSuccessListener;

    public void showLogoutDialog() {
        // A confirm tap first clears daily list data; logout runs only once DataClearCallback
        // reports the clearing is done.
        MaterialDialog.create(getContext(), null, StringUtil.getResourceString(R.string.dialog_loginout_tips), 0,
                new MaterialDesignDialogView.DialogPositiveListener() {
                    @Override
                    public boolean onPositiveClick() {
                        DailyListManager
                                .switchChapterAndClear(new SettingMoreActivity.DataClearCallback() {
                                    @Override
                                    public void onDataCleared() {
                                        logout();
                                    }
                                });
                        return true;
                    }
                }).setOkText(StringUtil.getResourceString(R.string.action_loginout)).showSafely();
    }

    /**
     * Posted right after the request is queued, without waiting for the server's answer.
     */
    private void postLogoutEvent() {
        EventBus.getDefault().post(new CallToLogoutBili());
    }


    private void requestLogout() {

        // The token is read when the request is built, so it is the one stored at that moment.
        String token = GameManager.INSTANCE.getLocalPlayerInfo().getToken();

        SignOutRequest request = new SignOutRequest(token);

        // onStart shows the loading popup, and both onFailure and onSuccess dismiss it, so each
        // outcome hides it once.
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
                    // Null data fails unboxing and non-Boolean data fails the cast; either
                    // exception reaches the outer catch and shows the failure toast.
                    boolean result = (Boolean) response.getData();
                    if (!result) {
                        ToastUtil.showToastShort(R.string.toast_loginout_falied);
                    } else {
                        // The local player is logged out before CallLoginOutEvent is posted, so
                        // subscribers that read the player info on this thread see it logged out.
                        GameManager.INSTANCE.getLocalPlayerInfo().loginOut();
                        EventBus.getDefault().post(new CallLoginOutEvent());
                        // A failing toast is only logged, so the success listener and the avatar
                        // resets still run.
                        try {
                            ToastUtil.showToastShort(R.string.toast_loginout_success);
                        } catch (Exception e) {
                            Logger.ds("\u767b\u51fa\u5410\u53f8\u5931\u8d25");
                            e.printStackTrace();
                        }
                        if (logoutSuccessListener != null) {
                            logoutSuccessListener.onLogoutSuccess();
                        }
                        // After the player is logged out, the current avatar is chosen again and
                        // the feed avatar state is reset.
                        GameManager.INSTANCE.findAndSetCurrentAvatar();
                        // Reset Feed Avatar
                        FeedAvatarManager.getInstance().reset();
                    }
                } catch (Exception e) {
                    // Any exception in the success path ends here, including one thrown after
                    // loginOut has already run.
                    ToastUtil.showToastShort(R.string.toast_loginout_falied);
                }
            }
        });

        request.post();
    }


    /**
     * runOnUiThread is available because the context is the Activity given to the constructor; the
     * request and the logout event are queued together onto the UI thread.
     */
    public void logout() {
        if (logoutListener != null) {
            logoutListener.onLogoutBegin();
            logoutListener.onLogoutEnd();
        }

        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestLogout();

                postLogoutEvent();
            }
        });
    }


    /**
     * 退出登录监听器
     */
    public static void setLogoutListener(LogoutStateListener listener) {
        // Replaces any earlier listener; passing null turns the begin and end callbacks off.
        logoutListener = listener;
    }

    /**
     * 退出登录监听器
     */
    public static void setLogoutSuccessListener(LogoutSuccessListener listener) {
        logoutSuccessListener = listener;
    }

}
