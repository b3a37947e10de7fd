package com.branetix.extramessage.bili.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.busevents.CallToRefreshIconEvent;
import com.branetix.extramessage.bili.chat.ChatActivity;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class ChapterHubTest extends HostTest {
    /** The chat's left icon opens the hub, which lists the chapters with their states; switching one restarts the chat in it. */
    @Test
    public void hubListsChaptersAndSwitchingOneChangesTheChat() {
        startAtTheChat();
        host.waitForText("你好，请问是周老师吗？", 5000).tap("titlebar_left");
        host.waitFor(GameSelectActivity.class, 1000);
        List<String> hub = host.texts();
        assertTrue(hub.toString(), hub.containsAll(Arrays.asList("第一章", "番外·其一", "第二章", "礼品码")));
        assertTrue(hub.toString(), stateOf(hub, "第一章").equals("进行中") && stateOf(hub, "第二章").equals("购买"));

        Set<String> below = new LinkedHashSet<>();
        for (int swipe = 0; swipe < 8 && !host.onScreen("更多章节，敬请期待"); swipe++) {
            below.addAll(host.swipeUp("select_recyclerview").texts());
        }
        assertTrue(below.toString(), below.containsAll(Arrays.asList("番外·其二", "第三章", "秘密", "第四章", "第五章", "告别", "购买")));
        host.tapText("更多章节，敬请期待");   // the empty card
        assertEquals(Arrays.asList("敬请期待"), host.newToasts());
        host.back();
        host.waitUntil("the closed hub's cards to leave EventBus",
                () -> !EventBus.getDefault().hasSubscriberForEvent(CallToRefreshIconEvent.class), 3000);

        host.tap("titlebar_left").waitFor(GameSelectActivity.class, 1000);
        host.tap("main_chapter_container#2");   // chapter 2 is locked, but playable up to its purchase gate
        assertTrue(host.allText(), host.texts().contains("确定要切换到这个章节吗？"));
        host.tap("android:button1").waitFor(ChatActivity.class, 1000);
        host.waitForText("好久不见！还记得我吗？我是米可。", 8000);
        assertFalse(host.texts().contains("你好，请问是周老师吗？"));

        host.tap("titlebar_left").waitFor(GameSelectActivity.class, 1000);
        hub = host.texts();
        assertEquals(hub.toString(), "购买", stateOf(hub, "第一章"));
        hub = host.swipeUp("select_recyclerview").texts();   // chapter 2's card, the third, in full view
        assertEquals(hub.toString(), "进行中", stateOf(hub, "第二章"));
    }

    /** The text shown after a chapter's name and title: its state, or the next card when it shows none. */
    private static String stateOf(List<String> texts, String chapter) {
        return texts.get(texts.indexOf(chapter) + 2);
    }
}
