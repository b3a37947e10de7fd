package com.branetix.extramessage.bili.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.module.activity.RankFeedActivity;
import com.obratix.android.ObraTix;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import standin.GameServer;

public class BuyChapterTest extends HostTest {
    private static final String GATE = "试玩已经结束，购买后可以继续剧情";
    private static final String AFTER_THE_CHOICE = "看完以后，一定要告诉我真实的感想，不许只说好话。";

    @After
    public void stop() {
        ObraTix.setPaidForTest(false);
    }

    @Test
    public void lockedChapterStaysLockedUnpaidPlaysOnPaidAndItsFeedingIsRanked() {
        startAtTheChat();
        Hub.openAtChapter4(host);
        Hub.playChapter4(host);
        host.waitForText(GATE, 3000);
        host.tap("android:button1");          // 去购买: the player logs in first
        waitForTheSignIn();
        host.tap("btn_left");                 // the locked choice brings the gate back
        host.tap("android:button1");
        assertTrue(host.allText(), host.texts().contains("解锁第四章"));
        host.tap("pay_ok");                   // the platform's pay screen answers unpaid
        host.waitUntil("the pay result", () -> host.newToasts().contains("下单失败"), 10000);
        host.tap("buy_title").waitUntil("the buy popup to close", () -> !host.shows("buy_title"), 2000);   // a tap outside its buttons
        host.tap("btn_left").waitForText(GATE, 3000);   // the choice is still locked
        host.tap("android:button2");
        assertFalse(host.texts().contains(AFTER_THE_CHOICE));

        ObraTix.setPaidForTest(true);         // paid, and the server holds the record of it
        host.server.addPurchaseRecord(GameManager.INSTANCE.getLocalPlayerInfo().getToken(), Hub.CHAPTER_4);
        host.tap("btn_left").tap("android:button1").tap("pay_ok");
        host.waitUntil("the feeding offer", () -> host.shows("android:button1"), 10000);
        host.tap("android:button1");          // leave a feeding comment
        host.type("et_content", "加油米可").tap("tv_issue");
        host.waitUntil("the comment", () -> !host.server.comments().isEmpty(), 10000);
        host.tap("btn_left").waitForText(AFTER_THE_CHOICE, 3000);   // the buy popup closed on payment; the choice is open
        GameServer.Comment comment = host.server.comments().get(0);
        assertEquals("加油米可", comment.comment);
        assertEquals(Hub.CHAPTER_4, comment.productId);

        host.tap("titlebar_left").waitForText("恢复购买成功", 10000);   // the hub restores purchases once after a login
        host.tap("android:button1");
        Hub.toChapter4(host);
        host.tap("rl_feed_rank");
        host.waitFor(RankFeedActivity.class, 2000);
        // the recent list and the all-time list (the next tab) both show it, with the amount paid
        for (String tab : new String[] {"tv_feed_recently", "tv_feed_ranking"}) {
            host.tap(tab).waitUntil("the tab's list alone", () -> Collections.frequency(host.texts(), "加油米可") == 1, 10000);   // the pages slide
            assertTrue(host.allText(), host.texts().contains("¥ 12"));
        }
    }
}
