package com.branetix.extramessage.bili.module;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.chapter.GameSelectActivity;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.module.activity.DataCardActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class DictionaryTest extends HostTest {
    private static final String WORD = "晴天娃娃";
    private static final String MEANING = "挂在窗边、祈求第二天放晴的小布偶，多用白布或纸做成。";

    /** The word read in the chat is listed in the hub's dictionary, and opens its card, which saves as an image. */
    @Test
    public void wordReadInTheChatIsListedInTheDictionaryAndOpensItsCard() {
        startAtTheChat();
        host.tap("titlebar_left").waitFor(GameSelectActivity.class, 1000);
        host.tap("select_dictionary").waitMs(500);
        assertFalse(host.allText(), host.onScreen(WORD));   // not read yet
        host.back().waitFor(ChatActivity.class, 1000);
        host.waitForText("你发错人了，我不是周老师。", 15000).tap("btn_left");
        host.waitForText("我要在窗边挂一个晴天娃娃", 30000);

        host.tap("titlebar_left").waitFor(GameSelectActivity.class, 1000);
        host.tap("select_dictionary").waitForText(WORD, 2000).tapText(WORD).waitFor(DataCardActivity.class, 1000);
        assertTrue(host.allText(), card().startsWith(WORD + MEANING));
        host.newToasts();
        host.tap("rl_card_download");
        assertTrue(host.newToasts().get(0).startsWith("保存图片成功"));
        assertTrue(new File(EXmsgApp.getInstance().getPicPath(), "dic_" + WORD + ".png").length() > 0);

        shadowOf(host.top().getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.tap("rl_card_download");   // with storage not allowed, the save asks for it
        assertTrue(Arrays.asList(shadowOf(host.top()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /** The card's texts, as they read (the card breaks long lines). */
    private String card() {
        return host.allText().replaceAll("\\s", "");
    }
}
