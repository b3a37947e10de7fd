/*
 * Takes an account through sign-in from the homepage, a restart and logout in the settings. It
 * checks the screens, the count of bilibili sign-in requests the host's server records, and the
 * nickname and token kept in PrefsStore.
 */
package com.branetix.extramessage.bili.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.players.PlayerInfoActivity;
import com.branetix.extramessage.bili.setting.SettingActivity;

import org.junit.Test;

/** Sign-in through the platform SDK from the homepage, kept across a restart, logout in the settings. */
public class AccountsTest extends HostTest {
    @Test
    public void sdkSignInShowsTheNameKeepsItAcrossARestartAndLogoutClearsIt() {
        startAtTheChat();
        host.tap("titlebar_right").waitFor(HomepageActivity.class, 2000);
        // The screen shows "guest..." while the stored user_nickname keeps the full value starting
        // with guest.
        host.tap("tv_login").waitUntil("the sign-in", () -> host.texts().contains("guest..."), 10000);
        assertEquals(1, host.server.requests("/extramessage/signin/bilibili"));
        assertTrue(PrefsStore.getString("user_nickname", "").startsWith("guest"));

        host.restart().waitFor(ChatActivity.class, 20000);
        // No tap here: the restart signs in by itself, which takes the server count to 2.
        host.waitUntil("a second sign-in", () -> host.server.requests("/extramessage/signin/bilibili") == 2, 10000); // signed in again on its own
        host.tap("titlebar_round2").waitFor(PlayerInfoActivity.class, 2000);
        assertTrue(host.allText(), host.texts().contains("guest..."));

        host.swipeUp("v_fill").tap("layout_setting").waitFor(SettingActivity.class, 2000);   // the page opens low: a finger pulls it up
        host.tap("tv_loginout").tap("android:button1").waitUntil("the sign-out", () -> host.newToasts().contains("已退出登录"), 10000);
        host.tap("iv_close").waitFor(PlayerInfoActivity.class, 2000);
        // After logout the page shows 玩家 instead of the guest name, and user_token is left empty.
        assertTrue(host.allText(), host.texts().contains("玩家"));
        assertFalse(host.texts().contains("guest..."));
        assertEquals("", PrefsStore.getString("user_token", ""));
    }
}
