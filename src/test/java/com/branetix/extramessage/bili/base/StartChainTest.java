package com.branetix.extramessage.bili.base;

import static org.junit.Assert.assertTrue;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.logo.VideoLogoActivity;

import org.junit.Test;

public class StartChainTest extends HostTest {
    @Test
    public void launcherLeadsThroughSplashAndLogoVideoToTheChat() {
        host.launch();
        host.waitFor(VideoLogoActivity.class, 8000);
        host.waitFor(ChatActivity.class, 8000);
        host.waitMs(1500);
        assertTrue(host.allText(), host.texts().contains("你好，请问是周老师吗？"));
    }
}
