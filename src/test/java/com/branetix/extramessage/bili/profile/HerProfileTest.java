package com.branetix.extramessage.bili.profile;

import static org.junit.Assert.assertTrue;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.R;

import org.junit.Test;

import java.util.Arrays;

/** The character's profile page, her name and her moments. */
public class HerProfileTest extends HostTest {
    @Test
    public void theCharacterProfileShowsHerMoments() {
        startAtTheChat();
        host.waitForText("你发错人了，我不是周老师。", 15000).tap("btn_left");
        host.waitForText("去吧，记得带伞。", 60000).tap("btn_left");   // she posted a moment on day 2
        host.waitForText(host.top().getString(R.string.game_select_share), 30000);   // the end: the chat's cover goes
        host.tap("avatar").waitFor(MikoInfoActivity.class, 1000);
        host.waitForText("雨停了，晴天娃娃立了大功。", 2000);   // her page opens low, her header and her moments in view
        assertTrue(host.allText(), host.texts().containsAll(Arrays.asList("米可", "jk制服", "雨停了，晴天娃娃立了大功。")));
    }
}
