package com.branetix.extramessage.bili.define;

import android.content.res.Resources;

import com.branetix.exnative.ExtraMessageNativeManager;

import java.util.HashMap;

/**
 * App-wide settings: server address, directory names, screen metrics, run-time flags and the
 * third-party keys read from the native library.
 */
public class AppConfig {

    /** The game server every request goes to. */
    public static String baseUrl = "http://127.0.0.1:8080";

    /** Where avatar uploads go: null for the storage service's own upload hosts (tests: the stand-in). */
    public static String uploadUrl;
    /** Where uploaded files are read from, the upload's key appended. */
    public static String uploadDomain = "http://uploads.example/";

    // Directory names under the storage root (EXmsgApp.initPaths); each ends with a separator.
    public static final String rootDir = "extra_msg/";
    public static final String cacheDir = rootDir + "cache/";
    public static final String picDir = rootDir + "pic/";
    public static final String logDir = rootDir + "log/";
    public static final String savePicDir = rootDir + "save_pic/";
    public static final String downloadDir = rootDir + "download/";
    public static final String backupRootDir = rootDir + "backup/";
    public static final String userBackupDir = backupRootDir + "user/";
    public static final String backupDir = backupRootDir + "game/";
    public static final String playerInfoDir = rootDir + "player/";
    // These two always stay under the internal files dir.
    public static final String saveDataDir = "save_data/";
    public static final String unpicsDir = "unpics/";

    /** Candidate storage roots tried when no external storage is mounted. */
    public static final String[] storageRoots = {"/mnt/sdcard", "/storage"};

    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    /** The character's avatar in chat, set by GameManager from the current feed avatar. */
    public static int defaultAvatarRes = CoverResources.getAvatarResId("DEFAULT");

    /** Developer fast mode: messages follow each other without waiting. */
    public static boolean fastMode = false;
    /** Set when the diary changed and has to be uploaded. */
    public static boolean dailyNeedsUpload = false;
    /** Developer switch shown in the dev tool: saving a picture needs a share first. */
    public static boolean saveNeedsShare = false;
    /** Saving a picture skips the share prompt. */
    public static boolean saveWithoutShare = false;

    private static String contactKey;
    private static String wechatKey;
    private static String qqKey;
    private static String shareSdkKey;
    private static String tapDbKey;
    private static String fallbackKey;

    /** Reads the keys from the native library; runs once the app has passed its check. */
    public static void initKeys() {
        ExtraMessageNativeManager nm = ExtraMessageNativeManager.INSTANCE;
        contactKey = nm.getEXMContactKey();
        wechatKey = nm.getWechatKey();
        qqKey = nm.getQQKey();
        shareSdkKey = nm.getShareSDKKey();
        tapDbKey = nm.getTapDBKey();
        // The remaining native key, handed to MobSDK as its second key.
        fallbackKey = nm.getAliBaiChuanKey();
    }

    public static String getContactKey() {
        return contactKey;
    }

    public static String getWechatKey() {
        return wechatKey;
    }

    public static String getShareSdkKey() {
        return shareSdkKey;
    }

    public static String getTapDbKey() {
        return tapDbKey;
    }

    public static String getFallbackKey() {
        return fallbackKey;
    }

    /** Whether the character has shown her face (kept with the game settings). */
    public static boolean hasMikoAppeared() {
        return PrefsStore.getBoolean("has_miko_appeared", false);
    }

    // ShareSDK platform settings.
    private static HashMap<String, Object> platform(String appId, Boolean byClient) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Enable", true);
        if (appId != null) {
            map.put("AppId", appId);
        }
        if (byClient != null) {
            map.put("ShareByAppClient", byClient);
        }
        return map;
    }

    public static HashMap<String, Object> getWechatConfig() {
        return platform(wechatKey, true);
    }

    /** QQ login and QQ friend shares go through the QQ app. */
    public static HashMap<String, Object> getQqLoginConfig() {
        return platform(qqKey, true);
    }

    /** QZone shares go through the web page. */
    public static HashMap<String, Object> getQqPushConfig() {
        return platform(qqKey, false);
    }

    public static HashMap<String, Object> getWeiboConfig() {
        return platform(null, true);
    }
}
