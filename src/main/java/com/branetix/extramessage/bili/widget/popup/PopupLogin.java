/*
 * Shows a bottom-sheet popup that signs the player in, either through a LoginManager platform or
 * through the ObraTix SDK, and stores the resulting account in the shared local player record from
 * GameManager. A platform button sets loginType and starts LoginManager. Its token callback posts
 * a platform-specific request with this popup as listener, so onStart shows the loading view and
 * onSuccess or onFailure finish the flow. The SDK path runs loginWithSdk, then fetchUserInfo, then
 * a server sign-in request, and hands the merged LoginInfo to the handler, which calls the same
 * saveLoginInfo. A successful login fans out to the instance LoginCallback, two static listeners
 * and a CallToRefreshUserInfoEvent, and the popup listens on EventBus from construction or show
 * until dismiss.
 */
package com.branetix.extramessage.bili.widget.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.dc.DataCollect;
import com.obratix.android.dc.domain.model.DataParamsModel;
import com.obratix.android.utils.LogUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.busevents.CallToLogoutBili;
import com.branetix.extramessage.bili.busevents.CallToRefreshUserInfoEvent;
import com.branetix.extramessage.bili.busevents.CallToUnlockEvent;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.request.WechatLoginRequest;
import com.branetix.extramessage.bili.request.WeiboLoginRequest;
import com.branetix.extramessage.bili.request.TransferDeviceIdRequest;
import com.branetix.extramessage.bili.request.ProfileUpdateRequest;
import com.branetix.extramessage.bili.request.PictureRecordsRequest;
import com.branetix.extramessage.bili.request.BilibiliSignInRequest;
import com.branetix.extramessage.bili.request.QqLoginRequest;
import com.branetix.extramessage.bili.manager.BiliSdkManager;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.manager.LoginManager;
import com.branetix.extramessage.bili.manager.UnlockManager;
import com.branetix.extramessage.bili.model.LoginInfo;
import com.branetix.extramessage.bili.model.PlayerUserInfo;
import com.branetix.extramessage.bili.module.view.AccountView;
import com.branetix.extramessage.bili.util.ImageUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.widget.LoadingView;
import com.branetix.extramessage.bili.widget.autolayout.SquareLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import razerdp.basepopup.BasePopupWindow;

public class PopupLogin extends BasePopupWindow implements View.OnClickListener, ResponseListener, LoginManager.LoginCallback {
    /**
     * Static, so it is shared by every PopupLogin and outlives any one popup; notifyLoginSuccess
     * calls it after a login succeeds, and only setUnlockCallback replaces it.
     */
    public static UnlockCallback staticUnlockCallback;
    /**
     * Assigned in initSdk, which the constructor calls, so loginWithSdk, createGameRole,
     * fetchUserInfo and logoutSdk can rely on it after construction.
     */
    public ObraTix sdk;
    /**
     * Optional per-instance listener; every use checks it for null first.
     */
    private PopupLogin.LoginCallback callback;
    private SquareLayout qqButton;
    private SquareLayout wechatButton;
    private SquareLayout weiboButton;
    private TextView cancelButton;
    private LinearLayout loginLayout;
    private LoadingView loadingView;
    private TextView titleView;
    public static LoginSuccessListener staticLoginSuccessListener;
    /**
     * Written by onClick and read later by onSuccess(String, String, String), so it always
     * reflects the last platform button tapped.
     */
    private int loginType;
    /**
     * Created without a Looper argument, so it is bound to the thread that builds the popup. It is
     * also the callback handler given to ObraTix. what 0 carries a LoginInfo to save, and what 1
     * (msgError) carries toast text shown for 2500 ms.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The player record is fetched when the message is handled, and saveLoginInfo
                    // then runs on the handler's thread. The LoginInfo comes from the sign-in
                    // listener inside fetchUserInfo.
                    PlayerUserInfo localPlayerUserInfo = GameManager.INSTANCE.getLocalPlayerInfo();
                    LoginInfo loginInfo = (LoginInfo) msg.obj;
                    saveLoginInfo(loginInfo, localPlayerUserInfo);
                    break;
                case 1:
                    ToastUtil.showToast((String) msg.obj, 2500);
                    break;

            }
        }
    };
    /**
     * Rebuilt from scratch on every successful SDK sign-in in fetchUserInfo; the same object is
     * then sent to the handler as what 0.
     */
    private LoginInfo loginInfo;
    private Context context;
    /**
     * Must stay equal to the case 1 label in the handler, or sendErrorMessage texts would never be
     * shown.
     */
    private static int msgError = 1;
    /**
     * The "demouser" preference file holds only the username and uid from the last SDK login;
     * loginWithSdk and logoutSdk clear it.
     */
    private SharedPreferences prefs;

    /**
     * assignViews runs after super so that findViewById can reach the popup_login views. The
     * Activity parameter matters because initSdk casts its context to Activity for
     * ObraTix.initialize.
     */
    public PopupLogin(Activity context) {
        super(context);
        assignViews();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initSdk(context);

    }

    @Override
    public View onCreatePopupView() {
        // The layout must contain every id looked up here: login_qq, login_wechat, login_weibo,
        // tv_cancel, login_layout, title, loading and popup_content.
        return createPopupById(R.layout.popup_login);
    }

    @Override
    protected Animation initShowAnimation() {
        return null;
    }

    @Override
    public Animator initShowAnimator() {
        AnimatorSet set = new AnimatorSet();
        // The entrance slides the content up from 250 px below its rest position over 600 ms, with
        // an overshoot at the end. The alpha fade from 0.4 to 1 starts at the same moment and
        // finishes at 375 ms.
        ObjectAnimator translation = ObjectAnimator.ofFloat(mAnimaView, View.TRANSLATION_Y, 250f, 0f).setDuration(600);
        translation.setInterpolator(new OvershootInterpolator());
        set.playTogether(
                translation,
                ObjectAnimator.ofFloat(mAnimaView, View.ALPHA, 0.4f, 1f).setDuration(375)
        );
        return set;
    }

    @Override
    public Animator initExitAnimator() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator translation = ObjectAnimator.ofFloat(mAnimaView, View.TRANSLATION_Y, 0f, 250f).setDuration(600);
        // With tension -6 the curve is 1 - 5(x-1)^3 - 6(x-1)^2 evaluated backwards: the content
        // first rises about 70 px (the value dips to -0.28 of 250 px at 20% of 600 ms, around 120
        // ms), then drops the full 250 px. The 800 ms fade outlasts the slide.
        translation.setInterpolator(new OvershootInterpolator(-6.0f));
        set.playTogether(
                translation,
                ObjectAnimator.ofFloat(mAnimaView, View.ALPHA, 1f, 0f).setDuration(800)
        );
        return set;
    }

    @Override
    public View getClickToDismissView() {
        // A tap on tv_cancel closes the popup; assignViews gives that view no click listener of
        // its own.
        return findViewById(R.id.tv_cancel);
    }

    @Override
    public View initAnimaView() {
        // The returned view becomes mAnimaView, which both animators move and fade.
        return findViewById(R.id.popup_content);
    }

    @Override
    public void showPopupWindow() {
        // Back on EventBus, which it left at its last dismiss.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.showPopupWindow();
    }

    @Override
    public void onDismiss() {
        // Restoring the button row here means a reopened popup never starts with the spinner.
        // Unregistering stops a closed popup from reacting to CallToLogoutBili until
        // showPopupWindow registers it again.
        resetLoginView();
        EventBus.getDefault().unregister(this);
        super.onDismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_qq:
                // loginType is set before the login starts because onSuccess uses it to
                // choose the request class and as that request's code. Any other value there,
                // including the initial 0, sends nothing.
                loginType = 18;
                // This popup is passed as the LoginManager.LoginCallback, so the platform result
                // returns to onSuccess(String, String, String) or onFailure(String).
                LoginManager.INSTANCE.login(getContext(), LoginManager.Platform.QQ, this, null);
                break;
            case R.id.login_wechat:
                loginType = 16;
                LoginManager.INSTANCE.login(getContext(), LoginManager.Platform.WECHAT, this, null);
                break;
            case R.id.login_weibo:
                loginType = 17;
                LoginManager.INSTANCE.login(getContext(), LoginManager.Platform.WEIBO, this, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(String msg) {
        // Only the message is shown; the views need no reset because the loading state starts only
        // when a server request calls onStart.
        ToastUtil.showToastShort(msg);
    }

    @Override
    public void onSuccess(String token, String openId, String nickname) {
        // Each request gets loginType as its request code, which keeps login responses apart from
        // the profile update's code 22 in onSuccess(ApiResponse).
        switch (loginType) {
            case 18: {
                QqLoginRequest qqRequest = new QqLoginRequest(token, openId, nickname);
                qqRequest.setListener(this);
                qqRequest.setRequestCode(loginType);
                qqRequest.post();
                break;
            }
            case 16: {
                WechatLoginRequest wechatRequest = new WechatLoginRequest(token, openId, nickname);
                wechatRequest.setListener(this);
                wechatRequest.setRequestCode(loginType);
                wechatRequest.post();
                break;
            }
            case 17: {
                WeiboLoginRequest weiboRequest = new WeiboLoginRequest(token, openId, nickname);
                weiboRequest.setListener(this);
                weiboRequest.setRequestCode(loginType);
                weiboRequest.post();
                break;
            }
        }
    }

    @Override
    public void onStart(ApiResponse response) {
        // Runs for any request that has this popup as listener, which means the three login
        // requests and the profile update; it swaps the button row for the spinning LoadingView.
        titleView.setText(R.string.dialog_commiting);
        loginLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    @Override
    public void onFailure(ApiResponse response) {
        // The popup stays open with its buttons restored, so the user can pick a platform again.
        ToastUtil.showToastShort(response.getMessage());
        resetLoginView();
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public void onSuccess(ApiResponse response) {
        try {
            PlayerUserInfo localPlayerUserInfo = GameManager.INSTANCE.getLocalPlayerInfo();

            // 22 is the request code that submitUserProfile sets, and only that response is read
            // as a Boolean; every other response is cast to LoginInfo. A wrong type or null data
            // throws and ends in the catch block below.
            if (response.getCode() != 22) {

                Logger.ds(">>登录成功" + " 用户信息-response: " + response.getRawBody());
                LoginInfo loginInfo = (LoginInfo) response.getData();
                saveLoginInfo(loginInfo, localPlayerUserInfo);
            } else {
                // Unboxing the data to boolean throws on null, which the catch block turns into a
                // failure toast.
                if ((boolean) response.getData()) {
                    UnlockManager.hasUnlocked(null);
                    ToastUtil.showToastShort("登录成功");
                    notifyLoginSuccess();
                    EventBus.getDefault().post(new CallToRefreshUserInfoEvent());
                    reportLoginAnalytics();
                    saveAvatar();
                    // verifyAccountStatus dismisses the popup once its own request answers, so
                    // this branch does not dismiss.
                    verifyAccountStatus();
                } else {
                    resetLoginView();
                    dismiss();
                    // The server rejected the profile update, so the player data that
                    // saveLoginInfo wrote is cleared and the caller gets onFailure.
                    localPlayerUserInfo.clearPlayerInfo(true);
                    ToastUtil.showToastShort("commit failed,please retry");
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error(e);
            resetLoginView();
            ToastUtil.showToastShort("commit failed,please retry");
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * Shared by the platform login response and the handler's what 0, so both paths store the same
     * fields in the same way. It copies the token and account fields into the shared
     * PlayerUserInfo and stores the expiry under "user_time". It then triggers avatar caching, the
     * picture request, unlock sync, the listeners, the refresh event and the callback, dismisses
     * the popup, and only after that persists the record with save().
     */
    private void saveLoginInfo(LoginInfo loginInfo, PlayerUserInfo localPlayerUserInfo) {
        String token = loginInfo.getAccess_token();
        Logger.ds("info access_token received");
        localPlayerUserInfo.setToken(token);
        localPlayerUserInfo.setUserid(loginInfo.getAccount().getId());
        localPlayerUserInfo.setNickname(loginInfo.getAccount().getNickname());
        localPlayerUserInfo.setAvatar(loginInfo.getAccount().getAvatarUrl());
        localPlayerUserInfo.setSignature(loginInfo.getAccount().getSignature());
        PrefsStore.put("user_time", loginInfo.getExpires_at());
        // An empty avatar URL, for example "", sends the local profile back to the server through
        // submitUserProfile. The reply arrives in onSuccess(ApiResponse) under code 22.
        if (StringUtil.noEmpty(loginInfo.getAccount().getAvatarUrl())) {
            Logger.ds("onSuccess:头像 getAvatarUrl: " + loginInfo.getAccount().getAvatarUrl() + "\nlocalPlayerUserInfo头像: \n" + localPlayerUserInfo);
        } else {
            submitUserProfile(localPlayerUserInfo.getToken());
        }
        Logger.d("onSuccess: 调用保存头像");
        saveAvatar();
        Logger.ds("不关联了...");
        localPlayerUserInfo.setToken(loginInfo.getAccess_token());
        localPlayerUserInfo.setUserid(loginInfo.getAccount().getId());
        localPlayerUserInfo.setAvatar(loginInfo.getAccount().getAvatarUrl());
        localPlayerUserInfo.setGender(loginInfo.getAccount().getGender());
        localPlayerUserInfo.setLocation(loginInfo.getAccount().getLocation());
        localPlayerUserInfo.setBirthday(loginInfo.getAccount().getBirthday());
        localPlayerUserInfo.setAge(loginInfo.getAccount().getAge());
        saveAvatar();
        reportLoginAnalytics();
        UnlockManager.hasUnlocked(null);
        notifyLoginSuccess();
        EventBus.getDefault().post(new CallToRefreshUserInfoEvent());
        if (callback != null) {
            callback.onSuccess();
        }
        // The callback and listeners above read the in-memory fields, while save() writes them out
        // only after the dismiss, which also resets the views.
        dismiss();
        localPlayerUserInfo.save();
    }

    /**
     * Runs purchase-record sync with a null event, then the static unlock callback, then the
     * static login listener. Being static, both listeners can belong to screens that never created
     * this popup.
     */
    private void notifyLoginSuccess() {
        UnlockManager.syncPurchaseRecords((CallToUnlockEvent) null);
        if (staticUnlockCallback != null) {
            staticUnlockCallback.onUnlock();
        }
        if (staticLoginSuccessListener != null) {
            staticLoginSuccessListener.onLoginSuccess();
        }
    }

    /**
     * Sends a GET PictureRecordsRequest and ignores both outcomes, so its result never affects the
     * login flow.
     */
    private void reportLoginAnalytics() {
        PictureRecordsRequest pictureRecordsRequest = new PictureRecordsRequest();
        pictureRecordsRequest.setListener(new ResponseListener.SimpleResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {

            }

            @Override
            public void onFailure(ApiResponse response) {

            }
        });
        pictureRecordsRequest.get();
    }

    /**
     * A true result calls callback.onSuccess. A false result calls nothing, data that cannot be
     * read as a boolean calls callback.onFailure, and every outcome, including a request failure,
     * dismisses the popup.
     */
    private void verifyAccountStatus() {
        TransferDeviceIdRequest transferDeviceIdRequest = new TransferDeviceIdRequest();
        transferDeviceIdRequest.setListener(new ResponseListener.SimpleResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    boolean result = (boolean) response.getData();
                    if (result && callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
                dismiss();
            }

            @Override
            public void onFailure(ApiResponse response) {
                dismiss();
            }
        });
        transferDeviceIdRequest.post();
    }

    /**
     * Undoes onStart: the third-party login title and buttons return, and the LoadingView is
     * hidden and stopped.
     */
    private void resetLoginView() {
        titleView.setText(R.string.action_login_with_third);
        loginLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        loadingView.stop();
    }

    /**
     * Reads the fields that saveLoginInfo has just written to the shared player record and posts
     * them with the token. Request code 22 routes the reply into the Boolean branch of
     * onSuccess(ApiResponse).
     */
    private void submitUserProfile(String mToken) {
        PlayerUserInfo localPlayerUserInfo = GameManager.INSTANCE.getLocalPlayerInfo();
        ProfileUpdateRequest profileRequest = new ProfileUpdateRequest(mToken)
                .setAvatar(localPlayerUserInfo.getAvatar())
                .setAge(localPlayerUserInfo.getAge())
                .setSignature(localPlayerUserInfo.getSignature())
                .setGender(localPlayerUserInfo.getGender())
                .setLocation(localPlayerUserInfo.getLocation())
                .setNickname(localPlayerUserInfo.getNickname());
        profileRequest.setRequestCode(22);
        profileRequest.setListener(this);
        profileRequest.post();
    }

    /**
     * Does nothing when the player has no avatar URL. Otherwise it loads the image through
     * GlideImageLoader, writes the bitmap to getUserAvatarPath(), and posts a refresh event
     * whether or not the write succeeded.
     */
    private void saveAvatar() {
        String userAvatar = GameManager.INSTANCE.getLocalPlayerInfo().getAvatar();
        if (!TextUtils.isEmpty(userAvatar)) {
            GlideImageLoader.getInstance().loadImage(userAvatar, new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    boolean result = ImageUtil.saveBitmap(GameManager.INSTANCE.getLocalPlayerInfo().getUserAvatarPath(), resource);
                    Logger.d("onResourceReady:保存图像 success: " + (result ? "成功" : "失败"));
                    EventBus.getDefault().post(new CallToRefreshUserInfoEvent());
                    return result;
                }
            });
        }

    }

    /**
     * Replaces any earlier callback; null is accepted because every caller checks before use.
     */
    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * The casts assume the popup_login view types. A missing id would fail when its listener is
     * set, and the cancel view is only stored here because getClickToDismissView handles its
     * dismiss.
     */
    private void assignViews() {
        qqButton = (SquareLayout) this.findViewById(R.id.login_qq);
        wechatButton = (SquareLayout) this.findViewById(R.id.login_wechat);
        weiboButton = (SquareLayout) this.findViewById(R.id.login_weibo);
        cancelButton = (TextView) this.findViewById(R.id.tv_cancel);
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        titleView = (TextView) this.findViewById(R.id.title);
        loadingView = ((LoadingView) this.findViewById(R.id.loading));

        qqButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
    }

    // 登录回调
    public interface LoginCallback {

        /**
         * A single login can deliver onSuccess twice: once from saveLoginInfo and, when the
         * profile update runs and returns true, again from verifyAccountStatus.
         */
        void onSuccess();

        void onFailure();
    }


    /**
     * Static setter, so the listener applies to every popup until it is replaced; passing null
     * stops notifications.
     */
    public static void setLoginSuccessListener(LoginSuccessListener listener) {
        PopupLogin.staticLoginSuccessListener = listener;
    }

    public interface LoginSuccessListener {
        void onLoginSuccess();
    }

    /**
     * Same static pattern as setLoginSuccessListener, applied to the unlock callback.
     */
    public static void setUnlockCallback(UnlockCallback unlockCallback) {
        staticUnlockCallback = unlockCallback;
    }

    public interface UnlockCallback {
        void onUnlock();
    }

    /**
     * sdk相关
     */
    public void initSdk(Context context) {
        // The context must be an Activity because of the cast below. The handler is given to
        // ObraTix as its callback handler, and the account listener set here is also called
        // directly by fetchUserInfo when the server sign-in fails.
        this.context = context;
        ObraTix.initialize(
                true,
                (Activity) context, //Activity对象
                BiliSdkManager.gameId,
                BiliSdkManager.channelId,
                BiliSdkManager.zoneId,
                BiliSdkManager.sdkExtra,
                handler//回调用Handler
        );
        // 获取实例
        sdk = ObraTix.getInstance();
        // 账号状态变化监听
        sdk.setAccountListener(new AccountCallBackListener() {
            @Override
            public void onAccountInvalid() {
                // An invalid account triggers a logout through AccountView, both when ObraTix
                // reports it and when fetchUserInfo's sign-in request fails.
                new AccountView(getContext()).logout();
            }
        });
        prefs = context.getSharedPreferences("demouser", Context.MODE_PRIVATE);
    }

    public void loginWithSdk() {
        // Only the username and uid from the SDK bundle are kept, and fetchUserInfo then continues
        // the sign-in. Failure and error both post the same toast through sendErrorMessage.
        sdk.login(new CallbackListener() {

            @Override
            public void onSuccess(Bundle bundle) {
                LogUtils.d("onSuccess");
                String uid = bundle.getString("uid");
                String username = bundle.getString("username");
                String access_token = bundle.getString("access_token");
                String expire_times = bundle.getString("expire_times");
                String refresh_token = bundle.getString("refresh_token");
                String nickname = bundle.getString("nickname");
                // Clearing first drops the previous account's values; each commit writes
                // synchronously before the next edit.
                prefs.edit().clear().commit();
                prefs.edit().putString("username", username).commit();
                prefs.edit().putString("uid", uid).commit();
                fetchUserInfo();
            }

            @Override
            public void onFailed(ObraTixError obraTixError) {
                LogUtils.d("onFailed\n"
                        + "ErrorCode : " + obraTixError.getErrorCode() + "\n"
                        + "ErrorMessage : " + obraTixError.getErrorMessage());
                sendErrorMessage("登录失败");
            }

            @Override
            public void onError(ObraTixError obraTixError) {
                LogUtils.d("onError\n"
                        + "ErrorCode : " + obraTixError.getErrorCode() + "\n"
                        + "ErrorMessage : " + obraTixError.getErrorMessage());
                sendErrorMessage("登录失败");
            }

        });
    }

    public void createGameRole(String roleId, String roleName) {
        // Called only from fetchUserInfo when the server marks the account as new, using the uid
        // and username saved by loginWithSdk.
        sdk.createRole(roleId, roleName);
    }


    public void fetchUserInfo() {
        // Reads the SDK profile, starts data collection for the uid, and posts
        // BilibiliSignInRequest with the SDK token. On success it merges the server account with
        // SDK values, reports role and zone, and hands the result to the handler.
        sdk.getUserInfo(new CallbackListener() {

            @Override
            public void onSuccess(Bundle bundle) {
                String uid = bundle.getString("uid");
                String username = bundle.getString("username");
                String access_token = bundle.getString("access_token");
                String expire_times = bundle.getString("expire_times");
                String refresh_token = bundle.getString("refresh_token");
                String lastLoginTime = bundle.getString("last_login_time");
                String nickname = bundle.getString("nickname");
                String avatar = bundle.getString("avatar");
                String s_avatar = bundle.getString("s_avatar");
                Logger.ds("B站登录-onSuccess\nuid: " + uid + " username: " + username + " expire_times: " + expire_times + " lastLoginTime: " + lastLoginTime + " avatar: " + avatar + " s_avatar: " + s_avatar);
                initDataCollect(uid);//初始化（数据收集）
                //通知服务器
                BilibiliSignInRequest request = new BilibiliSignInRequest(access_token, uid);
                request.setListener(new ResponseListener.SimpleResponseListener() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        Logger.ds("bili-提交至次元服务器-成功: " + response.getRawBody());
                        LoginInfo loginInfo = (LoginInfo) response.getData();
                        LoginInfo.AccountBean accountBean = loginInfo.getAccount();
                        String accountId = accountBean.getId();
                        // Server values win unless they are empty, and SDK or fixed values fill
                        // the gaps. For example, an empty server avatar takes the SDK avatar, and
                        // an empty server id takes the SDK uid.
                        PopupLogin.this.loginInfo = new LoginInfo();
                        LoginInfo.AccountBean mapAccountBean = new LoginInfo.AccountBean();
                        String avatarUrl = accountBean.getAvatarUrl();
                        if (StringUtil.isEmpty(avatarUrl)) {
                            mapAccountBean.setAvatarUrl(avatar);
                        } else {
                            mapAccountBean.setAvatarUrl(avatarUrl);
                        }
                        if (StringUtil.isEmpty(accountId)) {
                            mapAccountBean.setId(uid);//默认用sdk的uid
                        } else {
                            mapAccountBean.setId(accountId);
                        }
                        String signature = accountBean.getSignature();
                        if (StringUtil.isEmpty(signature)) {
                            mapAccountBean.setSignature(StringUtil.getResourceString(R.string.game_signature));
                        } else {
                            mapAccountBean.setSignature(signature);
                        }
                        String location = accountBean.getLocation();
                        if (StringUtil.isEmpty(location)) {
                            mapAccountBean.setLocation("该玩家来自异次元...");
                        } else {
                            mapAccountBean.setLocation(location);
                        }
                        int gender = accountBean.getGender();
                        // Gender 1 or 2 is kept, while 0 or anything above 2, such as 3, becomes
                        // 0.
                        if (gender == 0 || gender > 2) {
                            mapAccountBean.setGender(0);
                        } else {
                            mapAccountBean.setGender(gender);
                        }
                        String birthday = accountBean.getBirthday();
                        if (StringUtil.isEmpty(birthday)) {
                            mapAccountBean.setBirthday(null);
                        } else {
                            mapAccountBean.setBirthday(birthday);
                        }
                        int age = accountBean.getAge();
                        if (age == 0) {
                            mapAccountBean.setAge(0);
                        } else {
                            mapAccountBean.setAge(age);
                        }
                        String accountNickName = accountBean.getNickname();
                        // An empty server nickname and the literal "游客" are both replaced by the
                        // SDK nickname; any other value is kept.
                        if (StringUtil.isEmpty(accountNickName)) {
                            mapAccountBean.setNickname(nickname);
                            accountNickName = nickname;
                        } else if (accountNickName.equals("游客")) {
                            mapAccountBean.setNickname(nickname);
                            accountNickName = nickname;
                        } else {
                            mapAccountBean.setNickname(accountNickName);
                        }
                        PopupLogin.this.loginInfo.setAccount(mapAccountBean);
                        PopupLogin.this.loginInfo.setAccess_token(loginInfo.getAccess_token());
                        PopupLogin.this.loginInfo.setExpires_at(loginInfo.getExpires_at());

                        // 推送角色信息
                        try {
                            // These are the values loginWithSdk stored; without them the defaults
                            // "test" and "0" are used for the role and zone calls.
                            String userName = prefs.getString("username", "test");
                            String userId = prefs.getString("uid", "0");
                            String rawBody = response.getRawBody();
                            JSONObject jo = new JSONObject(rawBody);
                            // getBoolean throws JSONException when is_new is missing or the body
                            // is not JSON. That skips the role and zone calls and leaves
                            // zoneNotified unchanged, but the login is still saved below.
                            boolean is_new = jo.getBoolean("is_new");
                            if (is_new) {//如果是第一次注册角色
                                createGameRole(userId, userName);
                            }
                            sdk.notifyZone(BiliSdkManager.zoneId, "异次元通讯-1区", userId, userName);
                            BiliSdkManager.zoneNotified = true;
                            Logger.ds("--通知区服了: " + BiliSdkManager.zoneNotified + "\nUserId: " + userId + "\t\tUserName: " + userName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Message message = new Message();
                        message.what = 0;
                        message.obj = PopupLogin.this.loginInfo;
                        // Sending the data as what 0 makes saveLoginInfo run on the thread that
                        // created the handler rather than inside this response callback.
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(ApiResponse response) {
                        Logger.ds("bili-提交至次元服务器-失败: " + response.getRawBody());
                        // Calls the account listener set in initSdk directly, so a failed server
                        // sign-in logs the user out through AccountView.
                        sdk.mAccountCallBack.onAccountInvalid();
                        ToastUtil.showToastShort("登录失败");
                    }
                });
                request.post();

            }

            @Override
            public void onFailed(ObraTixError obraTixError) {
                LogUtils.d("onFailed\n"
                        + "ErrorCode : " + obraTixError.getErrorCode() + "\n"
                        + "ErrorMessage : " + obraTixError.getErrorMessage());
                // Profile lookup failures are only logged: no toast, no callback, and the popup
                // view does not change.
                Logger.ds("查询Bili账号信息失败");
            }

            @Override
            public void onError(ObraTixError obraTixError) {
                LogUtils.d("onError\n"
                        + "ErrorCode : " + obraTixError.getErrorCode() + "\n"
                        + "ErrorMessage : " + obraTixError.getErrorMessage());
                Logger.ds("查询Bili账号信息失败，请重试");
            }
        });

    }

    // 初始化数据采集
    private void initDataCollect(String uid) {
        // Every field except the uid comes from BiliSdkManager; this runs before the server
        // sign-in request is posted.
        DataParamsModel data = new DataParamsModel();
        data.setMerchant_id(BiliSdkManager.gameId);
        data.setApp_id(BiliSdkManager.channelId);
        data.setServer_id(BiliSdkManager.zoneId);
        data.setUid(uid);
        DataCollect.getInstance().dCInit(getContext(), data);
    }

    /**
     * 发送消息
     */
    public void sendErrorMessage(String msg) {
        // Routing the text through the handler shows the toast on the handler's thread, which
        // makes this usable from SDK callbacks.
        Message message = new Message();
        message.what = msgError;
        message.obj = msg;
        handler.sendMessage(message);
    }

    public void logoutSdk() {
        // On success the saved username and uid are cleared; failures are only logged and leave
        // the preferences untouched.
        sdk.logout(new CallbackListener() {

            @Override
            public void onSuccess(Bundle bundle) {
                String tips = bundle.getString("tips");
                prefs.edit().clear().commit();
            }

            @Override
            public void onFailed(ObraTixError obraTixError) {
                LogUtils.d("onFailed\n"
                        + "ErrorCode : " + obraTixError.getErrorCode() + "\n"
                        + "ErrorMessage : " + obraTixError.getErrorMessage());
            }

            @Override
            public void onError(ObraTixError obraTixError) {
                LogUtils.d("onError\n"
                        + "ErrorCode : " + obraTixError.getErrorCode() + "\n"
                        + "ErrorMessage : " + obraTixError.getErrorMessage());
            }

        });
    }

    // ========= Event Bus =========

    @Subscribe
    public void onEventMainThread(CallToLogoutBili callToLogoutBili) {
        // With no threadMode on @Subscribe, EventBus delivers on the posting thread whatever the
        // method name says, and only while this popup is registered.
        logoutSdk();
    }

}
