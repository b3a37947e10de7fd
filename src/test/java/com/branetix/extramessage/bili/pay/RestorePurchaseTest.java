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
        Hub.openAtChapter4(host, true);
        host.tap("ll_buy");                   // buying needs a login
        host.waitMs(1000);
        assertTrue(ShadowToast.showedToast("请先登录再购买"));
        host.tap("android:button2");
        host.server.addPurchaseRecord(GameManager.INSTANCE.getLocalPlayerInfo().getToken(), Hub.CHAPTER_4);
        host.tap("close");
        Hub.openAtChapter4(host, false);       // the hub restores purchases once after a login
        host.waitMs(1500);
        assertTrue(host.allText(), host.texts().contains("恢复购买成功"));
        host.tap("android:button1");
        Hub.playChapter4(host);
        assertTrue(host.allText(), host.texts().contains("不过在给你看之前，我们先做个约定吧。"));
        assertFalse(host.texts().contains("试玩已经结束，购买后可以继续剧情"));
    }
}
