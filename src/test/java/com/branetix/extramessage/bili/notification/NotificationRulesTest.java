package com.branetix.extramessage.bili.notification;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.branetix.extramessage.bili.AppHost;
import com.branetix.extramessage.bili.base.SplashScreenActivity;
import com.branetix.extramessage.bili.chat.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {
    private AppHost host;

    @Before
    public void start() {
        host = AppHost.behindTheCheck();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Nothing shows while the app is in front (here its homepage); the phone's start opens the app. */
    @Test
    public void noNotificationInFrontAndBootOpensTheApp() {
        host.launch();
        host.waitFor(ChatActivity.class, 20000);
        host.waitMs(1000);
        host.tap("titlebar_right").waitMs(8000);
        assertTrue(host.notifications().isEmpty());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.settle();
        host.top(SplashScreenActivity.class);
    }
}
