package com.branetix.extramessage.bili.module;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.chapter.GameSelectActivity;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.manager.DailyLogManager;
import com.branetix.extramessage.bili.module.activity.WebViewActivity;

import org.junit.Test;

public class DiaryTest extends HostTest {
    private static final String ENTRY = "一个叫米可的女孩发错了消息，我们聊了很久。";

    /**
     * A diary line met while playing shows in the homepage diary and the hub's diary tab; it is uploaded and
     * comes back from the server after signing out (which clears it) and in again.
     */
    @Test
    public void diaryEntryShowsAndRoundTripsThroughTheServer() {
        startAtTheChat();
        host.tap("titlebar_right").waitFor(HomepageActivity.class, 1000);
        host.tap("tv_login").waitForText("guest", 10000).back().waitFor(ChatActivity.class, 1000);
        host.waitForText("你发错人了，我不是周老师。", 15000).tap("btn_left");
        host.waitForText("去吧，记得带伞。", 45000);   // the next choice: the chat waits

        host.tap("titlebar_right").waitFor(HomepageActivity.class, 1000);   // leaving the chat saves and uploads the diary
        host.swipeUp("rcv_daily").waitForText(ENTRY, 1000);
        host.waitUntil("the diary's upload", () -> host.server.requests("/extramessage/diary/save") > 0, 10000);   // the stand-in server received it
        int fetched = host.server.requests("/extramessage/diary/get");
        host.tap("rl_account").tap("tv_logout").tap("android:button1").waitForText("玩家", 10000);   // signing out clears the diary
        assertFalse(host.allText(), host.allText().contains(ENTRY));
        host.tap("tv_login").waitForText("guest", 10000).back().waitFor(ChatActivity.class, 1000);   // signing in fetches it
        host.waitUntil("the diary's fetch", () -> host.server.requests("/extramessage/diary/get") > fetched
                && !DailyLogManager.getInstance().getDailyList().isEmpty(), 10000);
        host.tap("titlebar_right").waitFor(HomepageActivity.class, 1000);
        host.swipeUp("rcv_daily").waitForText(ENTRY, 1000);

        host.back().waitFor(ChatActivity.class, 1000);
        host.tap("titlebar_left").waitFor(GameSelectActivity.class, 1000);
        host.tap("select_daily").waitMs(1000);   // the pages slide from the chapter list (it shows 初次相遇 too) to the diary
        host.waitForText("初次相遇", 2000).tapText("初次相遇").waitFor(HomepageActivity.class, 1000);
        host.tap("iv_question").waitFor(WebViewActivity.class, 1000);   // the diary's help page
        assertTrue(host.allText(), host.texts().contains("日志帮助"));
        host.back().back().waitFor(HomepageActivity.class, 1000);   // the page asks for a second press
        host.swipeUp("rcv_daily").waitForText(ENTRY, 1000);

        host.back().waitFor(GameSelectActivity.class, 1000);   // the word list is uploaded as well
        host.waitUntil("the word list's upload", () -> host.server.requests("/extramessage/dictionary/save") > 0, 10000);
        host.tap("select_dictionary").waitForText("晴天娃娃", 2000);
    }
}
