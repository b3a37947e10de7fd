package com.branetix.extramessage.bili.base;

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
        host.waitUntil("the first message", () -> host.texts().contains("你好，请问是周老师吗？"), 10000);
    }
}
