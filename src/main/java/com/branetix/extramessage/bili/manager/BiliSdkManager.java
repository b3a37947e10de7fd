/*
 * Wraps an account and payment SDK behind static methods. initSdk sets up the SDK and opens the
 * preferences, login asks the SDK whether the session is still valid, and pay reads the stored
 * user fields, notifies the zone once, then places an order. All state is static, so initSdk,
 * called directly or through login, must run before pay, which reads prefs and sdk. Toasts go
 * through one Handler, which is also handed to the SDK at initialization.
 */
package com.branetix.extramessage.bili.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obratix.android.ObraTix;
import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.utils.LogUtils;
import com.branetix.extramessage.bili.busevents.BiliLoginSuccessEvent;
import com.branetix.extramessage.bili.model.PlayerUserInfo;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.widget.popup.PopupBuy;

public class BiliSdkManager implements BiliLoginSuccessEvent {
    /**
     * These values are passed unchanged to the SDK initialization; zoneId is also sent with the
     * zone notification and with each payment.
     */
    public static String gameId = "YOUR_MERCHANT_ID";
    public static String channelId = "YOUR_APP_ID";
    public static String zoneId = "522";
    public static String sdkExtra = "";

    /**
     * Set after the first zone notification and never reset, so notifyZone runs at most once per
     * process.
     */
    public static boolean zoneNotified = false;
    public static ObraTix sdk;

    private static Context appContext;
    private static SharedPreferences prefs;
    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, and
     * toasts are shown on that thread. Only messages with what == 1 and a String obj are acted on.
     */
    private static Handler messageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    String msgStr = (String)msg.obj;
                    ToastUtil.showToast(msgStr, 3000);
                    break;
            }
        }
    };

    public static void initSdk(Context context){
        appContext = context;

        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException.
        ObraTix.initialize(true, (Activity) context, gameId, channelId, zoneId,sdkExtra, messageHandler);

        sdk = ObraTix.getInstance();
        sdk.setAccountListener(new AccountCallBackListener() {
            @Override
            public void onAccountInvalid() {
                showMessage("");
            }
        });
        // prefs is assigned only here, and pay depends on it being set.
        prefs = context.getSharedPreferences("demouser", Context.MODE_PRIVATE);
    }

    public static void login(Context context, final BiliLoginSuccessEvent listener) {
        // The SDK is initialized lazily, so on the first call the context passed here must also be
        // an Activity.
        if(sdk==null){
            initSdk(context);
        }
        //登陆接口
        sdk.isLogin(new CallbackListener() {
            @Override
            public void onSuccess(Bundle paramBundle) {
                LogUtils.d("onSuccess");
                // The session counts as valid only when the bundle holds logined=true; a missing
                // key counts as not logged in. SDK failure and SDK error both map to loginFailed.
                boolean isLogined = paramBundle.getBoolean("logined", false);

                Logger.ds("" + (isLogined?"":"登录信息已过期"));
                if (isLogined) {
                    listener.loginSuccess();
                } else {
                    listener.loginFailed();
                }
            }

            @Override
            public void onFailed(ObraTixError paramObraTixError) {
                LogUtils.d("onFailed" + "\nErrorCode : " + paramObraTixError.getErrorCode() + "\nErrorMessage : "
                        + paramObraTixError.getErrorMessage());
                listener.loginFailed();
            }

            @Override
            public void onError(ObraTixError paramObraTixError) {
                LogUtils.d("onError" + "\nErrorCode : " + paramObraTixError.getErrorCode() + "\nErrorMessage : "
                        + paramObraTixError.getErrorMessage());
                listener.loginFailed();
            }

        });
    }

    public static void payByString(String price, String
            gameRoleId, String productName,
                                   final PopupBuy.PayCallback callback) {
        // The price must be a whole-number string, because Integer.valueOf throws on a value like
        // "6.5". It is then multiplied by 100, so "6" becomes 600.
        int priceUnit = Integer.valueOf(price);
        pay(priceUnit*100,gameRoleId, productName, callback);
    }

    //支付
    public static void pay(int priceUnit, String
            gameRoleId, String productName,
                           final PopupBuy.PayCallback callback) {
        String username = prefs.getString("username", "test");
        String uid = prefs.getString("uid", "0");
        String nickname = prefs.getString("nickname", "miko");
        // uid defaults to "0" when it was never stored, and the stored value must parse as an int.
        int uidUnit = Integer.valueOf(uid);

        String safeRoleId = StringUtil.isEmpty(gameRoleId) ? "" : gameRoleId;
        String safeProductName = StringUtil.isEmpty(productName) ? "0" : productName;

        // Only the first payment notifies the zone first, using the stored uid and username; later
        // payments go straight to the order.
        if(!zoneNotified){
            Logger.ds("支付前------去通知区服!");
            sdk.notifyZone(zoneId, "", String.valueOf(uidUnit), username);
            zoneNotified = true;
        }
        //上报后再支付
        PlayerUserInfo user = GameManager.INSTANCE.getLocalPlayerInfo();

        // The local player info is read only for this log line.
        Logger.ds(">> 游戏方: userid: "+ user.getUserid() + "\t\tusername: "+user.getNickname() + ""
                +uidUnit + "\t\tusername: " + username);
        // After the block above zoneNotified is always true, so the order is always placed.
        if(zoneNotified){
            // The amount is priceUnit, and the next argument is priceUnit/100*10 truncated, so 600
            // gives 60. The product name fills two of the argument slots.
            sdk.pay(uidUnit,
                    username,
                    nickname,
                    zoneId,
                    priceUnit,
                    (int)(priceUnit/100.0*10),
                    safeProductName,
                    safeRoleId,
                    "",
                    safeProductName,
                    new OrderCallbackListener() {
                        @Override
                        public void onSuccess(String paramBSCPOrderInfo, String paramString) {
                            Logger.ds("" + paramBSCPOrderInfo + ""+ paramString);
                            if (callback != null) {
                                callback.onPayComplete(paramBSCPOrderInfo, paramString);
                            }
                        }

                        @Override
                        public void onFailed(String paramBSCPOrderInfo, ObraTixError paramObraTixError) {
                            // Failure and error are handled the same way: the SDK message is shown
                            // as a toast and is forwarded along with the order info.
                            showMessage(paramObraTixError.getErrorMessage());
                            if (callback != null) {
                                callback.onPayError(paramBSCPOrderInfo, paramObraTixError);
                            }
                        }

                        @Override
                        public void onError(String paramBSCPOrderInfo, ObraTixError paramObraTixError) {
                            showMessage(paramObraTixError.getErrorMessage());
                            if (callback != null) {
                                callback.onPayError(paramBSCPOrderInfo, paramObraTixError);
                            }
                        }
                    });
        }
    }

    public static void showMessage(String message){
        // Posting to the handler lets callers on any thread show a toast.
        Message m = new Message();
        m.what= 1;
        m.obj = message;
        messageHandler.sendMessage(m);
    }

    /**
     * These bodies are empty; login results go to the listener passed to login, not to this class.
     */
    @Override
    public void loginSuccess() {

    }

    @Override
    public void loginFailed() {

    }
}
