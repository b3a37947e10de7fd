package com.branetix.extramessage.bili.chat;

import static org.junit.Assert.assertTrue;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Chapter 1 plays in the chat through its choices to the bad end, back to a day, and to the good end. */
public class ChapterPlayTest extends HostTest {
    @Test
    public void choicesLeadOnToTheBadEndAndFromADayBackToTheGoodEnd() {
        startAtTheChat();
        host.waitForText("你发错人了，我不是周老师。", 15000);
        assertTrue(host.allText(), host.texts().contains("未知"));   // the character is not known yet
        host.tap("btn_left");
        host.waitForText("诶？！不是周老师吗？", 5000);
        host.waitForText("Miko", 15000);   // her avatar and name appear with S1_8
        host.waitForText("别去了，天气预报说还会下雨。", 40000);
        host.tap("btn_right");
        host.waitForText(text(R.string.game_select_restart), 20000);   // the bad end
        assertTrue(host.allText(), host.texts().contains("米可离线了"));
        host.tap("btn_left");   // restart: the day picker
        host.tap("tv_gotosomeday#2").tap("android:button1");
        host.waitForText("去吧，记得带伞。", 25000);
        host.tap("btn_left");
        host.waitForText(text(R.string.game_select_share), 25000);   // the good end
        assertTrue(host.allText(), host.texts().contains("第一章 初次相遇 · 完"));
        assertTrue(host.allText(), host.texts().contains(text(R.string.game_select_change)));
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
