/*
 * Checks payment rules below the screens. The first test signs in and drives EXMPayManager with a
 * listener that records each outcome in a list. It then runs checkRemainTrade and reads the
 * database to see pending orders queried and dropped. The second test writes trades straight into
 * the database and reads the story state GameManager then reports for each chapter.
 */
package com.branetix.extramessage.bili.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.db.ChapterAuthUtils;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.TradeTable;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.widget.popup.PopupLogin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayRulesTest extends HostTest {
    private static final String CHAPTER_2 = "com.branetix.extramessage2.1_12xnew";
    private static final String CHAPTER_3 = "com.branetix.extramessage3.1_12xnew";

    @Before
    public void start() {
        startAtTheChat();
    }

    @After
    public void stop() {
        // Resets the paid flag so that a later test does not start with the Alipay app already
        // answering paid.
        PayTask.setPaidForTest(false);
    }

    /** Alipay, QQ wallet and the pending-order check all end unpaid against the server. */
    @Test
    public void payChannelsEndUnpaidAndPendingOrdersAreQueriedAndDropped() {
        Activity chat = host.top();
        new PopupLogin(chat).loginWithSdk();
        waitForTheSignIn();
        // The listener fills this list: a success adds "paid" and a failure adds its message, so
        // one assertion can compare the whole sequence.
        final List<String> results = new ArrayList<>();
        EXMPayManager.PayResultListener listener = new EXMPayManager.PayResultListener() {
            @Override
            public void onPaySuccess(String tradeNo) {
                results.add("paid");
            }

            @Override
            public void onPayFailure(String message) {
                results.add(message);
            }
        };
        PayTask.setPaidForTest(true);         // the Alipay app says paid; the server's order does not
        EXMPayManager.INSTANCE.pay(chat, EXMPayManager.TYPE_ALI, CHAPTER_2, listener);
        host.waitUntil("the pay result", () -> !results.isEmpty(), 10000);
        // The single failure carries the order status the server returned, so a paid answer from
        // the app alone does not reach onPaySuccess.
        assertEquals(Collections.singletonList("支付失败: WAIT_BUYER_PAY"), results);
        EXMPayManager.INSTANCE.pay(chat, EXMPayManager.TYPE_QQ, CHAPTER_2, listener);
        host.waitUntil("the QQ check", () -> ShadowToast.showedToast("QQ支付需要安装QQ才能用哦"), 10000);   // QQ is not installed: it stops there
        assertFalse(host.allText(), host.texts().contains("正在打开QQ钱包…"));

        EXMPayManager.INSTANCE.checkRemainTrade();
        DatabaseController db = DatabaseController.getInstance();
        // The wait ends only when the QQ query has been made and both pending lists have emptied,
        // so unpaid orders are dropped rather than kept.
        host.waitUntil("the pending orders' queries", () -> host.server.requests("/payment/qpay/query_order") > 0
                && ToolUtil.isListEmpty(db.queryRemainAliPayCompeleteTrade()) && ToolUtil.isListEmpty(db.queryRemainQQPayCompeleteTrade()), 10000);
        assertEquals(2, host.server.requests("/payment/alipay/query_order"));
        assertEquals(1, host.server.requests("/payment/qpay/query_order"));
        assertTrue(ToolUtil.isListEmpty(db.queryTradeInfoList()));
        // Chapter 2 is still at 19, the locked value the second test shows, because no order was
        // paid.
        assertEquals(19, GameManager.INSTANCE.getStoryState("2"));
    }

    /** A trade needs a product, and it authorises its chapter only with this device's code. */
    @Test
    public void aTradeAuthorisesItsChapterOnlyWithThisDevicesCode() {
        DatabaseController db = DatabaseController.getInstance();
        assertFalse(db.addOrUpdateTradeInfo(trade("", ChapterAuthUtils.auth())));
        // A trade carrying another device's code is stored, yet chapter 3 stays locked at 19.
        assertTrue(db.addOrUpdateTradeInfo(trade(CHAPTER_3, "copied from another phone")));
        assertEquals(19, GameManager.INSTANCE.getStoryState("3"));
        assertTrue(db.addOrUpdateTradeInfo(trade(CHAPTER_3, ChapterAuthUtils.auth())));
        // Only this device's code moves chapter 3 to 20, the unlocked value.
        assertEquals(20, GameManager.INSTANCE.getStoryState("3"));
        db.addOrUpdateTradeInfo(trade("com.branetix.extramessage1.2_6xnew", ChapterAuthUtils.auth()));
        // This chapter 1 product id unlocks story "1.1".
        assertEquals(20, GameManager.INSTANCE.getStoryState("1.1"));
        db.addOrUpdateTradeInfo(trade("com.branetix.extramessage1.1_12xnew", ChapterAuthUtils.auth()));
        assertEquals(16, GameManager.INSTANCE.getStoryState("1"));   // chapter 1 is never locked
    }

    /**
     * Builds a trade with only its product id and device code set, leaving every other field at
     * its default.
     */
    private static TradeTable trade(String productId, String auth) {
        TradeTable trade = new TradeTable();
        trade.setProductId(productId);
        trade.setAuth(auth);
        return trade;
    }
}
