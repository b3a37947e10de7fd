/*
 * Invalidates the signed-in player's token on the server, then brings the app back from the
 * background so that the heartbeat meets it and the re-login dialog shows. Signing in again
 * through QQ must close the extra windows, send one QQ sign-in request and unregister the closed
 * login popup from EventBus. Logging out then sends one sign-out.
 */
package com.branetix.extramessage.bili.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.module.HomepageActivity;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/** The heartbeat meets a token the server no longer takes; the re-login dialog, QQ sign-in, logout. */
public class TokenInvalidationTest extends HostTest {
    @Test
    public void anInvalidatedTokenForcesTheReloginDialogAndQqSignsInAgain() throws Exception {
        startAtTheChat();
        host.tap("titlebar_right").waitFor(HomepageActivity.class, 2000);
        host.tap("tv_login");
        waitForTheSignIn();
        host.server.invalidateToken(PrefsStore.getString("user_token", ""));
        host.home().returnToApp().waitUntil("the relogin dialog", () -> host.texts().contains("您的账号已在其他设备登录，请重新登录"), 10000); // the heartbeat on return is answered 20201

        // A single remaining window means that both the re-login dialog and the login popup have
        // closed.
        host.tap("android:button1").tap("login_qq").waitUntil("the sign-in", () -> host.allText().contains("QQ_") && host.windows().size() == 1, 10000);
        assertEquals(1, host.server.requests("/extramessage/signin/qq"));
        assertFalse(host.allText().contains("您的账号已在其他设备登录"));
        // Reflection reads the activity's private loginPopup field so the test can ask EventBus
        // whether that popup is still registered.
        Field loginPopup = BaseActivity.class.getDeclaredField("loginPopup");
        loginPopup.setAccessible(true);
        assertFalse(EventBus.getDefault().isRegistered(loginPopup.get(host.top())));   // the closed popup left EventBus

        host.tap("rl_account").tap("tv_logout").tap("android:button1");
        host.waitUntil("the sign-out", () -> host.texts().contains("玩家") && host.server.requests("/extramessage/signout") == 1, 10000);
    }
}
