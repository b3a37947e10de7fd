package com.branetix.extramessage.bili.base;

import static org.junit.Assert.assertTrue;

import com.branetix.extramessage.bili.AppHost;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.logo.VideoLogoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    private AppHost host;

    @Before
    public void start() {
        host = AppHost.behindTheCheck();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void launcherLeadsThroughSplashAndLogoVideoToTheChat() {
        host.launch();
        host.waitFor(VideoLogoActivity.class, 8000);
        host.waitFor(ChatActivity.class, 8000);
        host.waitMs(1500);
        assertTrue(host.allText(), host.texts().contains("你好，请问是周老师吗？"));
    }
}
