package com.branetix.extramessage.bili.pay;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.branetix.extramessage.bili.AppHost;
import com.branetix.extramessage.bili.chapter.GameSelectActivity;
import com.branetix.extramessage.bili.chat.ChatActivity;

/** Steps the purchase tests share: the player opens the chapter hub and scrolls to chapter 4. */
final class Hub {
    static final String CHAPTER_4 = "com.branetix.extramessage4.1_12xnew"; // the buy popup's default tier

    static void openAtChapter4(AppHost host, boolean launch) {
        if (launch) {
            host.launch();
            host.waitFor(ChatActivity.class, 20000);
        }
        host.tap("titlebar_left");
        host.waitFor(GameSelectActivity.class, 2000);
        host.scroll("select_recyclerview", 5000);
        assertEquals("第四章", ((TextView) host.find("main_chapter_name")).getText().toString());
    }

    /** Switches the chat to chapter 4 and lets its free part play to the purchase gate. */
    static void playChapter4(AppHost host) {
        host.tap("main_chapter_container").tap("android:button1");
        host.waitFor(ChatActivity.class, 2000);
        host.waitMs(8000);
    }
}
