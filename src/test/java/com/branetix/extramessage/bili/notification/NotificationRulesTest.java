package com.branetix.extramessage.bili.notification;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.base.SplashScreenActivity;
import com.branetix.extramessage.bili.chat.ChatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NotificationRulesTest extends HostTest {
    /** Nothing shows while the app is in front (here its homepage); the phone's start opens the app. */
    @Test
    public void noNotificationInFrontAndBootOpensTheApp() {
        startAtTheChat();
        host.waitMs(1000);
        host.tap("titlebar_right").waitMs(8000);
        assertTrue(host.notifications().isEmpty());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.settle();
        host.top(SplashScreenActivity.class);
    }
}
