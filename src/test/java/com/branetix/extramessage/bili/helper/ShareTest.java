/*
 * Drives the app's share flows through HostTest's host, from the settings "more" page and from a
 * photo's card in the game-select hub. Each share ends in the 分享失败 toast, which the tests wait on
 * through newToasts. The second test also checks the image path OnekeyShare last received.
 */
package com.branetix.extramessage.bili.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.chapter.GameSelectActivity;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.module.activity.VideoCardActivity;
import com.branetix.extramessage.bili.setting.SettingMoreActivity;

import org.junit.Test;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class ShareTest extends HostTest {
    /** Sharing the app from "more" reaches the share stand-in, whose answer (no QQ here) the app shows. */
    @Test
    public void aShareReachesTheShareStandInsAnswer() {
        startAtTheChat();
        // titlebar_right leads to the homepage (as AccountsTest shows), and titlebar_round2 there
        // opens the more page. Taps chain because each returns host.
        host.tap("titlebar_right").tap("titlebar_round2");
        host.waitFor(SettingMoreActivity.class, 1000);
        host.tap("layout_share_to_friend").tap("icon");
        host.waitUntil("the share's answer", () -> host.newToasts().contains("分享失败"), 10000);

        // Weibo gets Weibo's settings, not QQ's
        host.tap("layout_share_to_friend").tap("icon#5");
        host.waitUntil("the share's answer", () -> host.newToasts().contains("分享失败"), 10000);
        // ShareSDK.devInfo keeps settings under each platform's name, so this equality shows the
        // Weibo entry holds AppConfig's Weibo config.
        assertEquals(AppConfig.getWeiboConfig(), ShareSDK.devInfo.get(SinaWeibo.NAME));
    }

    /** A photo's card shares that photo's picture. */
    @Test
    public void aPhotoCardSharesThatPhoto() {
        startAtTheChat();
        host.waitForText("你发错人了，我不是周老师。", 15000).tap("btn_left");
        host.waitForText("这是在图书馆门口拍的", 30000);   // she sent the photo S1-01
        host.tap("titlebar_left").waitFor(GameSelectActivity.class, 1000);
        host.tap("select_photo").waitForText("S1-01", 2000).tapText("S1-01").waitFor(VideoCardActivity.class, 1000);
        host.tap("rl_card_share").tap("icon").waitUntil("the share's answer", () -> host.newToasts().contains("分享失败"), 10000);
        // lastShare holds the last share's parameters. String.valueOf turns a missing imagePath
        // into "null", so the assert fails instead of throwing.
        assertTrue(String.valueOf(OnekeyShare.lastShare), String.valueOf(OnekeyShare.lastShare.get("imagePath")).endsWith("/s1_01.png"));
    }
}
