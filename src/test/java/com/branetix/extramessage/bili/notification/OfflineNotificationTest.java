/*
 * Puts the app in the background while a chat message is still due, and checks that exactly one
 * notification appears for it. Tapping that notification must reopen the app through the splash
 * screen to the chat, clear the notification and start the music again.
 */
package com.branetix.extramessage.bili.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.SplashScreenActivity;
import com.branetix.extramessage.bili.chat.ChatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class OfflineNotificationTest extends HostTest {
    /** Messages due while the player is away show as a notification, which opens the app; music pauses meanwhile. */
    @Test
    public void anOfflineMessageDueWhileAwayShowsItsNotificationAndOpensTheApp() throws Exception {
        host.launch();
        host.waitFor(ChatActivity.class, 20000);
        host.waitMs(1000);
        // Sending the app home must stop the music at once, before any notification has arrived.
        host.home();
        assertFalse(host.musicPlaying());
        host.waitUntil("notification", () -> !host.notifications().isEmpty(), 8000);
        // The notification text is the app name, then a bracketed count, then the latest message.
        assertEquals(Collections.singletonList(RuntimeEnvironment.getApplication().getString(R.string.app_name) + ": [2条]所以就按名片上的号码发消息了。"), host.notifications());

        host.tapNotification(0).waitFor(SplashScreenActivity.class, 1000);
        host.waitFor(ChatActivity.class, 20000);
        host.waitForText("所以就按名片上的号码发消息了。", 8000);
        assertTrue(host.notifications().isEmpty());
        assertTrue(host.musicPlaying());
    }
}
