/*
 * Walks the gift-code path against the test server. A code registered for chapter 4 is listed,
 * copied to the clipboard as a share message, then redeemed from the exchange screen. Before the
 * redeem succeeds, an empty input must send nothing and an unknown code must be refused. After it,
 * chapter 4 plays past its purchase gate.
 */
package com.branetix.extramessage.bili.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.gift.GiftCodeActivity;
import com.branetix.extramessage.bili.gift.GiftCodeExchangeActivity;
import com.branetix.extramessage.bili.gift.GiftCodeRuleActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Pattern;

public class GiftCodeTest extends HostTest {
    /**
     * The endpoint the exchange screen posts to; counting its requests shows whether an empty
     * input ever reached the server.
     */
    private static final String REDEEM = "/extramessage/promotion_code/receive1";

    @Test
    public void aListedCodeIsCopiedAndRedeemedToUnlockItsChapterAnUnknownOneIsRefused() {
        host.server.addGiftCode("GIFT4", "S4");
        startAtTheChat();
        Hub.openAtChapter4(host);
        host.tap("tv_code");                  // the gift codes need a login: it signs in, then offers the chapter
        host.waitForText("解锁第四章", 10000).back();   // the buy popup closes, then the dialog under it
        host.tap("android:button2");
        host.tap("tv_code");
        host.waitFor(GiftCodeActivity.class, 2000);
        host.tap("tv_gift_code_content");     // copies a message to share the code
        String shared = "[第4章]的章节给您，兑换礼品码是：GIFT4";
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The pattern allows any text between the value prefix and the share line, and (?s) lets
        // the final .* match trailing lines too.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().matches("赠送价值￥6元的.*" + Pattern.quote(shared) + "(?s).*"));
        host.tap("android:button1").tap("tv_ticket_rule");
        host.waitFor(GiftCodeRuleActivity.class, 1000);
        host.back();
        host.tap("tv_ticket_exchange");
        host.waitFor(GiftCodeExchangeActivity.class, 1000);
        host.tap("tv_exchange_code");         // nothing typed: nothing sent
        assertTrue(ShadowToast.showedToast("请输入兑换码"));
        // Zero requests shows that the empty-input check stops before any network call.
        assertEquals(0, host.server.requests(REDEEM));
        host.type("ed_input", "NOPE").tap("tv_exchange_code").waitForText("兑换码无效", 10000);
        assertTrue(host.allText(), host.texts().contains("兑换失败"));
        // The valid code is typed with spaces around it, so success shows that surrounding spaces
        // do not stop it from redeeming.
        host.tap("ok").type("ed_input", " GIFT4 ").tap("tv_exchange_code").waitForText("兑换成功", 10000);
        host.tap("ok").back();
        host.back();
        Hub.playChapter4(host);               // the redeemed chapter plays past its gate
        assertFalse(host.texts().contains("试玩已经结束，购买后可以继续剧情"));
        host.tap("btn_left").waitForText("看完以后，一定要告诉我真实的感想，不许只说好话。", 5000);
    }
}
