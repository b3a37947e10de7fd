// Stand-in for the platform SDK's (com.obratix.android) entry point: sign-in completes with a local
// account derived from the device's guest id; pay opens the SDK's pay screen, which answers unpaid
// unless a test set the stand-in paid. Listener callbacks arrive on the main thread.
package com.obratix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.obratix.android.activity.PaymentActivity;
import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.helper.PayRequest;
import com.obratix.android.helper.PayResultCache;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.utils.LogUtils;

import java.util.UUID;

public class ObraTix {
    private static final ObraTix INSTANCE = new ObraTix();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    static boolean paid;
    public AccountCallBackListener mAccountCallBack;
    private Activity activity;

    /** Test-only: makes the order service answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public static void initialize(boolean debug, Activity activity, String merchantId, String appId, String serverId,
                                  String appKey, Handler handler) {
        INSTANCE.activity = activity;
        SdkConfig.merchantId = merchantId;
        SdkConfig.appId = appId;
        SdkConfig.serverId = serverId;
        SdkConfig.appKey = appKey;
    }

    public static ObraTix getInstance() {
        return INSTANCE;
    }

    public String sdkVersion() {
        return "1.0";
    }

    public void setAccountListener(AccountCallBackListener listener) {
        mAccountCallBack = listener;
    }

    public void login(CallbackListener listener) {
        UserStore store = new UserStore(activity);
        UserParcelable user = store.load();
        if (user == null) {
            SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("obratix_sdk", Context.MODE_PRIVATE);
            String guestId = prefs.getString("guest_id", null);
            if (guestId == null) {
                guestId = UUID.randomUUID().toString();
                prefs.edit().putString("guest_id", guestId).commit();
            }
            user = new UserParcelable();
            user.uid = 10000000 + (guestId.hashCode() & 0x7fffffff) % 90000000;
            user.username = "guest" + user.uid;
            user.access_token = guestId.replace("-", "");
            store.save(user);
        }
        answer(listener, userBundle(user), null);
    }

    public void getUserInfo(CallbackListener listener) {
        UserParcelable user = new UserStore(activity).load();
        answer(listener, user == null ? null : userBundle(user), new ObraTixError(3002, ErrorMessages.get(3002)));
    }

    public void isLogin(CallbackListener listener) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("logined", new UserStore(activity).load() != null);
        answer(listener, bundle, null);
    }

    public void logout(CallbackListener listener) {
        new UserStore(activity).clear();
        Bundle bundle = new Bundle();
        bundle.putString("tips", "已退出登录");
        answer(listener, bundle, null);
    }

    public void createRole(String roleId, String roleName) {
        LogUtils.d("createRole", roleId, roleName);
    }

    public void notifyZone(String serverId, String serverName, String roleId, String roleName) {
        LogUtils.d("notifyZone", serverId, serverName, roleId, roleName);
    }

    /** Opens the pay screen; its result (put in PayResultCache) goes to the listener. */
    public void pay(int uid, String username, String role, String serverId, int money, int gameMoney, final String outTradeNo,
                    String itemName, String itemDesc, String extensionInfo, final OrderCallbackListener listener) {
        PayRequest request = new PayRequest();
        request.uid = uid;
        request.username = username;
        request.role = role;
        request.money = money;
        request.game_money = gameMoney;
        request.out_trade_no = outTradeNo;
        request.item_name = itemName;
        request.item_desc = itemDesc;
        request.extension_info = extensionInfo;
        request.version = sdkVersion();
        final int pid = Process.myPid();
        final Integer lock = new Integer(pid);
        PayResultCache.results.remove(pid);
        PayResultCache.locks.put(pid, lock);
        activity.startActivity(new Intent(activity, PaymentActivity.class).putExtra("CallingPid", pid)
                .putExtra("appId", SdkConfig.appId).putExtra("channel", SdkConfig.channel).putExtra("serverId", serverId)
                .putExtra("merchantId", SdkConfig.merchantId).putExtra("key", SdkConfig.key)
                .putExtra("appKey", SdkConfig.appKey).putExtra("request", request));
        new Thread() {
            @Override
            public void run() {
                String result;
                synchronized (lock) {
                    while ((result = PayResultCache.results.remove(pid)) == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                final String r = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (r.startsWith("{result:1,")) {
                            listener.onSuccess(field(r, "out_trade_no:"), field(r, "bs_trade_no:"));
                        } else {
                            listener.onFailed(outTradeNo, new ObraTixError(Integer.parseInt(field(r, "error_code:")), field(r, "error_msg:")));
                        }
                    }
                });
            }
        }.start();
    }

    // A field of the pay screen's result text, e.g. {result:-1,error_code:2001,error_msg:...}.
    private static String field(String result, String key) {
        int start = result.indexOf(key) + key.length();
        int end = key.equals("error_msg:") ? -1 : result.indexOf(',', start);
        return result.substring(start, end < 0 ? result.length() - 1 : end);
    }

    private static Bundle userBundle(UserParcelable user) {
        long now = System.currentTimeMillis() / 1000;
        Bundle bundle = new Bundle();
        bundle.putString("uid", String.valueOf(user.uid));
        bundle.putString("username", user.username);
        bundle.putString("nickname", user.username);
        bundle.putString("access_token", user.access_token);
        bundle.putString("refresh_token", user.access_token);
        bundle.putString("expire_times", String.valueOf(now + 30 * 24 * 3600));
        bundle.putString("last_login_time", String.valueOf(now));
        return bundle;
    }

    // Success with the bundle when there is one, else failure with the error.
    private static void answer(final CallbackListener listener, final Bundle bundle, final ObraTixError error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (bundle != null) listener.onSuccess(bundle);
                else listener.onFailed(error);
            }
        });
    }
}
