package com.branetix.extramessage.bili.pay;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.branetix.extramessage.bili.AppHost;
import com.branetix.extramessage.bili.chapter.GameSelectActivity;
import com.branetix.extramessage.bili.chat.ChatActivity;

/** Steps the purchase tests share: the player opens the chapter hub and swipes to chapter 4. */
final class Hub {
    static final String CHAPTER_4 = "com.branetix.extramessage4.1_12xnew"; // the buy popup's default tier

    /** From the chat, the player opens the hub and swipes to chapter 4. */
    static void openAtChapter4(AppHost host) {
        host.tap("titlebar_left");
        host.waitFor(GameSelectActivity.class, 2000);
        toChapter4(host);
    }

    /** In the hub, the player swipes its list to its end, where chapter 4 is the first card. */
    static void toChapter4(AppHost host) {
        for (int swipe = 0; swipe < 8 && !host.onScreen("更多章节，敬请期待"); swipe++) {   // the list's end
            host.swipeUp("select_recyclerview");
        }
        assertEquals(host.describe(), "第四章", ((TextView) host.find("main_chapter_name")).getText().toString());
    }

    /** Switches the chat to chapter 4 and lets its free part play to its first choice (where the purchase gate stands). */
    static void playChapter4(AppHost host) {
        host.tapText("第四章").tap("android:button1");
        host.waitFor(ChatActivity.class, 2000);
        host.waitForText("什么约定？", 15000);
    }
}
