package com.branetix.extramessage.bili.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.manager.GameManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RestorePurchaseTest extends HostTest {
    @Test
    public void theHubRestoresAPurchaseTheServerHolds() {
        startAtTheChat();
        Hub.openAtChapter4(host);
        host.tap("ll_buy");                   // buying needs a login
        host.waitUntil("the sign-in's toast", () -> ShadowToast.showedToast("请先登录再购买"), 10000);
        host.waitForText("解锁第四章", 10000).back();   // it signs in and offers the chapter: the buy popup closes, then the dialog under it
        host.tap("android:button2");
        host.server.addPurchaseRecord(GameManager.INSTANCE.getLocalPlayerInfo().getToken(), Hub.CHAPTER_4);
        host.tap("close");
        host.tap("titlebar_left").waitForText("恢复购买成功", 10000);   // the hub restores purchases once after a login
        host.tap("android:button1");
        Hub.toChapter4(host);
        Hub.playChapter4(host);
        assertTrue(host.allText(), host.texts().contains("不过在给你看之前，我们先做个约定吧。"));
        assertFalse(host.texts().contains("试玩已经结束，购买后可以继续剧情"));
    }
}
