package com.branetix.extramessage.bili.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.chapter.GameSelectActivity;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.module.activity.VideoCardActivity;
import com.dingmouren.videowallpaper.VideoWallpaper;

import org.junit.Test;

public class PhotoTest extends HostTest {
    /**
     * The photo sent in the chat shows in the diary as a card that sets the wallpaper; it and the timeline's photo
     * show in the hub's photo tab, where the chapter's live card downloads its video from the server and sets it as
     * the live wallpaper.
     */
    @Test
    public void photoUnlockedInTheChatOpensFromTheDiaryAndThePhotoTab() {
        startAtTheChat();
        host.tap("titlebar_right").waitFor(HomepageActivity.class, 1000);
        host.tap("tv_login").waitForText("guest", 10000).back().waitFor(ChatActivity.class, 1000);
        host.waitForText("你发错人了，我不是周老师。", 15000).tap("btn_left");
        host.waitForText("这是在图书馆门口拍的", 30000);
        host.waitForText("下午我想去河边的旧书市集，你觉得我该去吗？", 45000);   // the timeline unlocks S1-02; the chat waits for a choice

        host.tap("titlebar_right").waitFor(HomepageActivity.class, 1000);   // the diary keeps the photo, below what came after it
        for (int swipe = 0; swipe < 6 && !host.shows("iv_image"); swipe++) {
            host.swipeUp("rcv_daily");
        }
        host.tap("iv_image").waitFor(VideoCardActivity.class, 1000);
        host.waitForText("设为壁纸", 1000).newToasts();
        host.tap("tv_setting");
        assertEquals("设置壁纸成功", host.newToasts().get(0));
        host.back().waitFor(HomepageActivity.class, 1000);
        host.back().waitFor(ChatActivity.class, 1000);

        host.tap("titlebar_left").waitFor(GameSelectActivity.class, 1000);
        host.tap("select_photo").waitForText("S1-02", 2000).tapText("S1-02").waitFor(VideoCardActivity.class, 1000);
        host.back().waitFor(GameSelectActivity.class, 1000);
        host.tapText("S1-03");   // still locked: opens nothing
        host.tapText("S1-01").waitFor(VideoCardActivity.class, 1000);
        host.waitForText("播放图鉴", 1000).tap("tv_setting");   // the live card: the video comes from the server
        assertTrue(host.allText(), host.texts().contains("正在使用非Wifi网络，播放将产生20B流量费用"));
        host.tap("android:button1").waitForText("设为桌面", 10000).tap("tv_setting");
        assertEquals(1, host.server.requests("/extramessage/picture_record/get"));
        assertTrue(VideoWallpaper.lastVideoPath, VideoWallpaper.lastVideoPath.endsWith("/download/s1_01.mp4"));
    }
}
