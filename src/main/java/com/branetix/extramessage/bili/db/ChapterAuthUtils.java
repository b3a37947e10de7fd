/*
 * Derives a code tied to this device and uses it to move a story from state 19 to state 20. auth()
 * takes the native manager's result for the guest identification and hashes it with MD5.
 * checkAuthAndRefreshState compares a supplied code with that hash. On a match, it normalizes the
 * story key and has GameManager save the new state and persist it locally.
 */
package com.branetix.extramessage.bili.db;

import android.text.TextUtils;

import com.branetix.exnative.ExtraMessageNativeManager;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MD5Util;

/**
 * @类介绍: 章节权限
 * 生成权限码，并检测状态
 */
public class ChapterAuthUtils {

    private static final String TAG = "ChapterAuthUtils";

    /**
     * 本地生成的授权码
     * 由本机id生成
     */
    public static String auth() {
        return MD5Util.MD5(ExtraMessageNativeManager.INSTANCE.auth(DeviceUtil.getGuestIdentification()));
    }



    /**
     * 按章节key解锁对应的故事
     *
     * @param storyid
     */
    public static void authGame(String storyid) {
        // The key is normalized first, so callers may pass a raw chapter or cover key rather than
        // the stored story id.
        authGameByStoryid(CoverResources.normalizeCoverKey(storyid));
    }

    /**
     * 故事处于状态19时解锁为状态20并保存到本地
     * @param storyid
     */
    public static void authGameByStoryid(String storyid) {
        // Only state 19 is promoted; any other state, including 20, is left as it is, so calling
        // this again changes nothing.
        if (GameManager.INSTANCE.getStoryState(storyid) == 19) {
            Logger.getInstance().info(TAG, "启动解锁程序");
            GameManager.INSTANCE.saveStoryState(storyid, 20);
            GameManager.INSTANCE.saveGameStateToLocal();
        }
    }

    /**
     * 判断auth是否有效
     *
     * @param verifyCode
     */
    public static boolean checkAuth(String verifyCode) {
        // TextUtils.equals accepts nulls, so a null verifyCode matches only when auth() also
        // returns null.
        return TextUtils.equals(verifyCode, auth());
    }

    /**
     * 检测auth是否有效，并刷新游戏表中的状态
     *
     * @param storyid
     * @param verify_code
     */
    public static boolean checkAuthAndRefreshState(String storyid, String verify_code) {
        boolean isValid = checkAuth(verify_code);
        if (isValid) {
            authGame(storyid);
        }
        return isValid;
    }

}
