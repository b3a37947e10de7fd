/*
 * Holds the logged-in player's profile, loading it from PrefsStore keys when constructed and
 * writing it back only when save() is called. The token drives everything else: hasLogin() tests
 * it, and each time it changes initUserAvatarPath() rebuilds a per-token avatar path under the
 * app's player info directory. clearPlayerInfo() removes the stored keys, nulls the fields,
 * deletes that directory and then rebuilds the path from the now-empty token. Logged state goes
 * through printInternal(), which masks the token in the toString() text.
 */
package com.branetix.extramessage.bili.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.util.FileUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MD5Util;
import com.branetix.extramessage.bili.util.StringUtil;

import java.io.File;
import java.io.Serializable;

/**
 * 玩家用户信息
 * 需要保存的变量长久保存
 */
public class PlayerUserInfo implements Serializable{
    private static final String TAG = "PlayerUserInfo";
    /**
     * Only printed by toString(); nothing in this class changes it.
     */
    int count = 1;
    /**
     * 用户的唯一登录标识
     */
    @NonNull
    private String token;
    private String nickname;
    private String avatar;
    private String gender;
    private String signature;
    private String age;
    private String birthday;
    private String location;

    /**
     * 是否有二次登录需求
     */
    @SerializedName("has_purchase_record")
    private boolean needLinkUser;
    /**
     * 玩家的ID
     */
    private String userid;
    /**
     * 用户头像保存的路径
     */
    private String userAvatarPath;

    /**
     * Keys missing from PrefsStore read as empty strings, so these fields start non-null; birthday
     * and needLinkUser are not read here and keep their defaults (null and false).
     */
    public PlayerUserInfo() {
        token = PrefsStore.getString("user_token", "");
        avatar = PrefsStore.getString("user_avatar", "");
        age = PrefsStore.getString("user_age", "");
        signature = PrefsStore.getString("user_signature", "");
        gender = PrefsStore.getString("user_gender", "");
        location = PrefsStore.getString("user_location", "");
        nickname = PrefsStore.getString("user_nickname", "");
        userid = PrefsStore.getString("user_userid", "");
        initUserAvatarPath();

    }

    /**
     * With a token, the path becomes the separator-checked player info path plus the MD5 of the
     * token, and those directories are created before "user_avatar.jpg" is appended, so mkdirs
     * builds the folder rather than the image file; with no token the path stays "" and no file
     * name is appended.
     */
    private void initUserAvatarPath(){
        if (TextUtils.isEmpty(token)) {
            this.userAvatarPath = "";
        } else {
            this.userAvatarPath = FileUtil.checkFileSeparator(EXmsgApp.getInstance().getPlayerInfoPath()) + MD5Util.MD5(token);
        }

        File file = new File(userAvatarPath);
        if (!file.exists()) {
            //递归生成文件夹
            file.mkdirs();
        }
        if (StringUtil.noEmpty(this.userAvatarPath)) {
            this.userAvatarPath = FileUtil.checkFileSeparator(this.userAvatarPath) + "user_avatar.jpg";
        }
        // Logs the rebuilt state through the masking logger.
        printInternal();
    }

    @NonNull
    public String getToken() {
        return token;
    }

    /**
     * Changes only the in-memory token and avatar path; the new token reaches PrefsStore only when
     * save() runs.
     */
    public void setToken(@NonNull String token) {
        this.token = token;
        Logger.ds("设置-用户token");
        initUserAvatarPath();
    }

    public String getNickname() {
        return nickname;
    }

    public String getShowNickname() {
        return getShowNickname(false);
    }

    /**
     * Empty or null nicknames fall back to the localized user_name string; with isFilter set,
     * names longer than 5 characters are cut, e.g. "abcdefg" becomes "abcde...".
     */
    public String getShowNickname(boolean isFilter) {
        if (TextUtils.isEmpty(this.nickname)) {
            return StringUtil.getResourceString(R.string.user_name);
        } else if (this.nickname.length() > 5 && isFilter) {
            return this.nickname.substring(0, 5) + "...";
        } else {
            return this.nickname;
        }
    }

    /**
     * Same rules as getShowNickname, but the cut is at 12 characters, so a 13-character name keeps
     * its first 12 plus "...".
     */
    public String getShowNicknameByDaily(boolean isFilter) {
        if (TextUtils.isEmpty(nickname)) {
            return StringUtil.getResourceString(R.string.user_name);
        } else if ( nickname.length() > 12 && isFilter) {
            return nickname.substring(0, 12) + "...";
        } else {
            return nickname;
        }
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return getGender(this.gender);
    }

    /**
     * Normalizes any stored form to "male", "female" or "none": the short codes, the English words
     * and the localized labels are all accepted, and null or unmatched values give "none".
     */
    public String getGender(String gender) {
        if (TextUtils.equals(gender, "m") ||
                TextUtils.equals(gender, "male") ||
                TextUtils.equals(gender, StringUtil.getResourceString(R.string.action_male))) {
            return "male";
        } else if (TextUtils.equals(gender, "f") ||
                TextUtils.equals(gender, "female") ||
                TextUtils.equals(gender, StringUtil.getResourceString(R.string.action_female))) {
            return "female";
        } else {
            return "none";
        }
    }


    public String getShowGender() {
        if (!hasLogin()) {
            return "";
        }
        return getShowGender(this.gender);
    }

    /**
     * Maps codes back to a localized label; a localized label passed in matches neither branch and
     * gives the unknown label. Returns "" whenever there is no token, whatever argument is passed.
     */
    public String getShowGender(String gender) {
        if (!hasLogin()) {
            return "";
        }

        if (TextUtils.equals(gender, "m") || TextUtils.equals(gender, "male")) {
            return StringUtil.getResourceString(R.string.action_male);
        } else if (TextUtils.equals(gender, "f") || TextUtils.equals(gender, "female")) {
            return StringUtil.getResourceString(R.string.action_female);
        } else {
            return StringUtil.getResourceString(R.string.action_unknow);
        }
    }

    /**
     * 设置性别  0-未知 1-男性 2-女性
     */
    public void setGender(int gender) {
        // 1 stores "m" and 2 stores "f"; any other number stores "none", which both getGender and
        // getShowGender treat as unknown.
        switch (gender) {
            case 1:
                this.gender = "m";
                break;
            case 2:
                this.gender = "f";
                break;
            default:
                this.gender = "none";
                break;
        }
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAge() {
        // Null or empty age reads as "0".
        return TextUtils.isEmpty(this.age) ? "0" : this.age;
    }

    public String getShowAge() {

        if (!hasLogin()) {
            return "";
        }
        return getAge();
    }

    public void setAge(int age) {
        this.age = String.valueOf(age);
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUserAvatarPath(){
        return userAvatarPath;
    }

    /**
     * 是否登录
     */
    public boolean hasLogin() {
        // Being logged in means only that the in-memory token is non-empty; nothing here validates
        // it.
        return StringUtil.noEmpty(token);
    }

    private void printInternal() {
        // token 不写入日志
        String info = this.toString();
        // Replacing an empty token would insert "***" between every character, so the replace runs
        // only when a token exists.
        Logger.ds(StringUtil.noEmpty(token) ? info.replace(token, "***") : info);
    }

    /**
     * 退出登录
     */
    public void loginOut() {
        clearPlayerInfo(true);
    }

    /**
     * @param checkToken 为true时不检查已保存的token，直接清除
     */
    public void clearPlayerInfo(boolean checkToken) {
        // The stored token, not the field, decides: with checkToken false the data is cleared only
        // when no token is saved; loginOut passes true, so it always clears.
        String needClearToken = PrefsStore.getString("user_token", "");
        if (!StringUtil.noEmpty(needClearToken) || checkToken) {
            PrefsStore.remove("user_token");
            PrefsStore.remove("user_nickname");
            PrefsStore.remove("user_age");
            PrefsStore.remove("user_gender");
            PrefsStore.remove("user_avatar");
            PrefsStore.remove("user_signature");
            PrefsStore.remove("user_location");
            PrefsStore.remove("user_userid");
            // This key is removed here, although nothing in this class writes it.
            PrefsStore.remove("user_time");

            // Token becomes "" rather than null, keeping the @NonNull getter honest and making
            // hasLogin() false.
            this.token = "";
            this.nickname = null;
            this.avatar = null;
            this.gender = null;
            this.signature = null;
            this.age = null;
            this.birthday = null;
            this.location = null;
            this.userid=null;
            this.userAvatarPath = null;
            // Deletes the whole player info directory, so avatar folders for every token under it
            // go too.
            FileUtil.deleteFileSafely(EXmsgApp.getInstance().getPlayerInfoPath());

            Logger.ds("清除玩家信息");
            // With the empty token this sets userAvatarPath back to "" and logs the cleared state.
            initUserAvatarPath();
        }
    }

    /**
     * Persists eight fields; birthday and needLinkUser are not written, so they do not survive a
     * reload through the constructor.
     */
    public void save() {
        PrefsStore.putString("user_token", token);
        PrefsStore.putString("user_avatar", avatar);
        PrefsStore.putString("user_age", age);
        PrefsStore.putString("user_signature", signature);
        PrefsStore.putString("user_gender", gender);
        PrefsStore.putString("user_location", location);
        PrefsStore.putString("user_nickname", nickname);
        PrefsStore.putString("user_userid", userid);
        Logger.ds("保存-用户信息");
        printInternal();
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public boolean isNeedLinkUser() {
        return needLinkUser;
    }

    public void setNeedLinkUser(boolean needLinkUser) {
        this.needLinkUser = needLinkUser;
    }

    @Override
    public String toString() {
        // Contains the raw token; printInternal() is the path that masks it before logging.
        return "PlayerUserInfo{" +
                "token='" + token + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", gender='" + gender + '\'' +
                ", signature='" + signature + '\'' +
                ", age='" + age + '\'' +
                ", birthday='" + birthday + '\'' +
                ", location='" + location + '\'' +
                ", needLinkUser=" + needLinkUser +
                ", userid='" + userid + '\'' +
                ", userAvatarPath='" + userAvatarPath + '\'' +
                ", count=" + count +
                '}';
    }
}
