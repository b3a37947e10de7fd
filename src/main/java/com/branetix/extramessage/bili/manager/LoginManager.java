/*
 * Runs third-party sign-in through ShareSDK for QQ, WeChat and Weibo and reports the outcome
 * through a LoginCallback. login maps the app's Platform value to a ShareSDK platform, and
 * authorize registers developer info and a listener, then asks the SDK for the user profile. On
 * completion the listener logs the raw profile, stores avatar and gender in PrefsStore, copies
 * profile fields into the local player info and reports token, user id and name. Callback
 * notifications are posted through one shared Handler instead of running inside the SDK listener.
 * clearShareSDKAccount drops any stored authorization for the three platforms.
 */
package com.branetix.extramessage.bili.manager;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.model.PlayerUserInfo;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public enum  LoginManager {

    INSTANCE;

    private Handler handler;

    LoginManager() {
        // new Handler() binds to the Looper of the thread that first touches INSTANCE, so that
        // thread must have a Looper, and every callback posted later runs on it.
        handler=new Handler();
    }

    public boolean checkLogin(Platform platform, @Nullable String target) {
        return isLoggedIn(platform, target);
    }

    private boolean isLoggedIn(Platform platform, @Nullable String target) {
        // 读取 token，但目前不据此判断登录状态
        if (TextUtils.isEmpty(PrefsStore.getString("token", ""))) {
        }
        return false;
    }


    public void login(final Activity activity, Platform platform, @Nullable LoginCallback callback, @Nullable String target) {

        // MIKO and GUEST return at once without calling the callback, so callers get neither
        // success nor failure for them.
        if (platform == Platform.MIKO || platform == Platform.GUEST) return;
        // A null platform maps to a null ShareSDK platform, and authorize turns that into a posted
        // failure.
        authorize(activity, getSharePlatform(platform), callback);

    }

    /**
     * Only QQ, WECHAT and WEIBO map to a ShareSDK platform; GUEST, MIKO and null all give null.
     */
    private cn.sharesdk.framework.Platform getSharePlatform(Platform platform) {
        cn.sharesdk.framework.Platform sharePlatform = null;
        if (platform == null) {
            return null;
        }
        if (platform == Platform.QQ) {
            sharePlatform = ShareSDK.getPlatform(QQ.NAME);
        } else if (platform == Platform.WECHAT) {
            sharePlatform = ShareSDK.getPlatform(Wechat.NAME);
        } else if (platform == Platform.WEIBO) {
            sharePlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
        }


        return sharePlatform;
    }

    public void clearShareSDKAccount(){
        cn.sharesdk.framework.Platform qq = getSharePlatform(Platform.QQ);
        cn.sharesdk.framework.Platform weibo = getSharePlatform(Platform.WEIBO);
        cn.sharesdk.framework.Platform wechat = getSharePlatform(Platform.WECHAT);
        // removeAccount(true) deletes the stored authorization, so the next login for that
        // platform starts a new authorization.
        if(qq!=null) qq.removeAccount(true);
        if(weibo!=null) weibo.removeAccount(true);
        if(wechat!=null) wechat.removeAccount(true);
    }

    private LoginManager.Platform getLocalPlatform() {
        return Platform.MIKO;
    }

    private void authorize(Activity context, @NonNull cn.sharesdk.framework.Platform platform, @Nullable LoginCallback callback) {
        // Despite the @NonNull annotation, callers pass the result of getSharePlatform, which can
        // be null; that case becomes the "找不到对应平台" failure.
        if (platform == null) {
            notifyFailure(callback, "找不到对应平台");
            return;
        }

        // Developer info has to be registered before showUser so the SDK uses the keys from
        // AppConfig for this platform.
        setDevInfo(platform);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(cn.sharesdk.framework.Platform platform, int i, HashMap<String, Object> hashMap) {
                // Avatar and gender are written to PrefsStore first, then checkAndCallback saves
                // the player info and posts success.
                saveAuthInfo(platform, hashMap);
                checkAndCallback(callback, platform, hashMap);
            }

            @Override
            public void onError(cn.sharesdk.framework.Platform platform, int i, Throwable throwable) {
                // Clearing the authorization on error makes the next attempt authorize again; the
                // throwable's message becomes the failure text.
                platform.removeAccount(true);
                notifyFailure(callback, throwable.getMessage());
                Logger.ds("登录-错误码: " + i + "\t\t\t错误: " + throwable.getMessage());
            }

            @Override
            public void onCancel(cn.sharesdk.framework.Platform platform, int i) {
                // On cancel only the authorization is cleared and the code logged; the callback is
                // not notified.
                platform.removeAccount(true);
                Logger.ds("登录-取消码: " + i);
            }
        });
        // true不使用SSO授权，false使用SSO授权
        platform.SSOSetting(false);
        //获取用户资料
        platform.showUser(null);
    }

    /**
     * Names other than the three known platforms leave the SDK's developer info untouched.
     */
    private void setDevInfo(cn.sharesdk.framework.Platform platform) {
        if (TextUtils.equals(platform.getName(), Wechat.NAME)) {
            ShareSDK.setPlatformDevInfo(Wechat.NAME, AppConfig.getWechatConfig());
        } else if (TextUtils.equals(platform.getName(), QQ.NAME)) {
            ShareSDK.setPlatformDevInfo(QQ.NAME, AppConfig.getQqLoginConfig());
        } else if (TextUtils.equals(platform.getName(), SinaWeibo.NAME)) {
            ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, AppConfig.getWeiboConfig());
        }
    }

    /**
     * Logs each entry of the raw profile map, then reads token, gender, icon, id and name from the
     * platform db; only icon and gender are persisted, under "user_avatar" and "user_gender".
     */
    private void saveAuthInfo(cn.sharesdk.framework.Platform platform, HashMap<String, Object> hashMap) {
        if (null != hashMap) {

            Set<Map.Entry<String, Object>> entrys = hashMap.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = entrys.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                Object key = next.getKey();
                Object value = next.getValue();
                Logger.getInstance().info("LoginManager",key + "： " + value);
            }
        }
        if (platform != null) {
            PlatformDb db = platform.getDb();
            if (null != db) {
                String userToken = db.getToken();// 获取授权token
                String gender = db.getUserGender();// 获取用户性别，m=男
                String icon = db.getUserIcon();// 获取用户头像
                String sourceType = db.getUserId();// 获取用户ID
                String name = db.getUserName();// 获取用户名字

                Logger.ds("userToken:  " + userToken);
                Logger.ds("userGender:  " + gender);
                Logger.ds("userIcon:  " + icon);
                Logger.ds("userid:  " + sourceType);
                Logger.ds("userName:  " + name);

                PrefsStore.putString("user_avatar",icon);
                PrefsStore.putString("user_gender",gender);

            }
        }
    }

    /**
     * Fails in this order: null platform, then null db; otherwise it saves the player info and
     * posts success with token, user id and user name taken from the db.
     */
    private void checkAndCallback(final LoginCallback callback, cn.sharesdk.framework.Platform platform, HashMap<String, Object> hashMap) {
        if (platform == null) {
            notifyFailure(callback, "找不到对应平台");
            return;
        }

        final PlatformDb db = platform.getDb();
        if (db == null) {
            notifyFailure(callback, "找不到db数据");
            return;
        }

        // Runs before notifySuccess posts, so the callback already sees the updated local player
        // info.
        saveUserData(platform, hashMap);

        final String token = db.getToken();
        String gender = db.getUserGender();
        String icon = db.getUserIcon();

         notifySuccess(callback, token, db.getUserId(), db.getUserName());
    }

    /**
     * Starts from the db values, then overlays platform-specific keys from the profile map: QQ
     * uses nickname, figureurl_qq_2 and city; WeChat uses nickname, headimgurl and city; Weibo
     * uses name, avatar_hd, location and description. Only Weibo fills signature.
     */
    private void saveUserData(cn.sharesdk.framework.Platform platform, HashMap<String, Object> hashMap) {
        if (null != platform) {

            String token = null;
            String nickname = null;
            String avatar = null;
            String gender = null;
            String userId = null;
            String location = null;

            PlatformDb db = platform.getDb();
            String name = null;
            if (null != db) {
                token = db.getToken();
                nickname = db.getUserName();
                avatar = db.getUserIcon();
                gender = db.getUserGender();
                userId = db.getUserId();
            }
            name = platform.getName();

            String city = null;
            String address = null;
            String signature = null;
            if (null != hashMap) {
                if (TextUtils.equals(name, QQ.NAME)) {
                    // force=false keeps the db nickname whenever it is non-empty, while avatar
                    // uses force=true so a differing map value wins.
                    nickname = chooseValue(nickname,(String) hashMap.get("nickname"),false);
                    avatar = chooseValue(avatar,(String) hashMap.get("figureurl_qq_2"),true);

                    Logger.d(">> QQ saveUserData: avatar: "+avatar);

                    city = chooseValue(city,(String) hashMap.get("city"),true);
                    location = city;

                } else if (TextUtils.equals(name, Wechat.NAME)) {
                    nickname = chooseValue(nickname,(String) hashMap.get("nickname"),false);
                    avatar = chooseValue(avatar,(String) hashMap.get("headimgurl"),true);
                    city = chooseValue(city,(String) hashMap.get("city"),true);
                    location = city;

                } else if (TextUtils.equals(name, SinaWeibo.NAME)) {
                    nickname = chooseValue(nickname,(String) hashMap.get("name"),false);
                    avatar = chooseValue(avatar,(String) hashMap.get("avatar_hd"),true);
                    address = chooseValue(address,(String) hashMap.get("location"),true);
                    location = address;
                    signature = chooseValue(signature,(String) hashMap.get("description"),true);

                }
            }

            String profileGender;
            if(StringUtil.noEmpty(gender)){
                // Gender "m" gives male, any other non-empty value gives female, and null or empty
                // gives none.
                profileGender = TextUtils.equals(gender,"m")?"male":"female";
            }else {
                profileGender = "none";
            }

            String convertAge = "0";
            if(!TextUtils.isEmpty(null)) convertAge = null;

            // Mutates the shared local player object from GameManager and persists it with save().
            PlayerUserInfo userInfo = GameManager.INSTANCE.getLocalPlayerInfo();
            userInfo.setAvatar(avatar);
            userInfo.setAge(convertAge);
            userInfo.setSignature(signature);
            userInfo.setGender(profileGender);
            userInfo.setLocation(location);
            userInfo.setNickname(nickname);
            userInfo.save();

            Logger.d("saveUserData: 图像地址： \n"+GameManager.INSTANCE.getLocalPlayerInfo().getAvatar()+"\n");
        }
    }

    /**
     * Picks between a current value and a new one: empty current takes the source; both non-empty
     * and different take the source only when force is true; an empty source keeps current.
     * Example: current "Tom", source "Tom2" gives "Tom" with force false and "Tom2" with force
     * true.
     */
    private String chooseValue(String current, String source,boolean force) {
        if(TextUtils.isEmpty(current) && StringUtil.noEmpty(source)){
            current = source;
        }else if(StringUtil.noEmpty(current) && StringUtil.noEmpty(source)){
            if(!TextUtils.equals(current,source)){
                if(force) current = source;
            }
        }
        return current;
    }

    private void notifyFailure(final LoginCallback callback, final String message) {

        // A null callback skips the post entirely; otherwise onFailure runs later on the handler's
        // thread.
        if (callback != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(message);
                }
            });
    }

    private void notifySuccess(final LoginCallback callback, final String token, final String id, final String name) {
        // The token, id and name are captured as final values so the posted Runnable reports what
        // was read at completion time.
        if (callback != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(token, id, name);
                }
            });
    }

    public interface LoginCallback {
        void onSuccess(String token, String id, String name);

        void onFailure(String msg);
    }

    /**
     * Only QQ, WEIBO and WECHAT map to a ShareSDK platform; login ignores GUEST and MIKO.
     */
    public enum Platform {
        GUEST, QQ, WEIBO, WECHAT, MIKO
    }

}
