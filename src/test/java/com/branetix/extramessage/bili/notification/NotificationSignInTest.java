package com.branetix.extramessage.bili.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.define.PrefsStore;

import org.junit.Test;

/** A class of its own: the app's statics (its signed-in player, its heartbeat) outlive a test within a test class. */
public class NotificationSignInTest extends HostTest {
    /** The app opened from the notification signs in again; at the next start the account is still signed in here. */
    @Test
    public void aStartAfterTheNotificationKeepsTheAccountSignedIn() throws Exception {
        startAtTheChat();
        host.waitForText("你发错人了，我不是周老师。", 15000).tap("btn_left");
        host.home();
        host.waitUntil("notification", () -> !host.notifications().isEmpty(), 30000);
        host.tapNotification(0).waitFor(ChatActivity.class, 20000);
        host.waitUntil("sign-in", () -> host.newToasts().contains("登录成功"), 10000);
        String kept = PrefsStore.getString("user_token", "");
        host.restart().waitFor(ChatActivity.class, 20000);
        host.waitUntil("sign-in", () -> host.newToasts().contains("登录成功"), 10000);
        assertFalse(host.allText(), host.allText().contains("您的账号已在其他设备登录"));
        assertEquals(2, host.server.requests("/extramessage/signin/bilibili"));
        assertEquals(kept, PrefsStore.getString("user_token", ""));   // the sign-in on this device did not end its session
    }
}
