package com.branetix.extramessage.bili.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.chat.ChatActivity;

import org.junit.Test;

public class SettingsTest extends HostTest {
    /** Music and notifications switched off stay off and are obeyed; the guest id and the update check answer; a new language shows in the chat. */
    @Test
    public void musicNotificationsAndLanguageAreKeptAndObeyed() {
        startAtTheChat();
        host.waitUntil("the music", host::musicPlaying, 10000);
        host.tap("titlebar_round2").swipeUp("v_fill").tap("layout_setting");   // the page opens low: a finger pulls it up
        host.waitFor(SettingActivity.class, 1000);
        host.tap("siv_background_music").tap("tg_notification");
        assertFalse(host.musicPlaying());
        for (int i = 0; i < 5; i++) {
            host.tap("tv_setting");   // five quick taps show the guest id
        }
        assertTrue(host.allText(), host.texts().contains(Settings.Secure.getString(host.top().getContentResolver(), Settings.Secure.ANDROID_ID)));
        host.tap("tv_update").waitUntil("the update check", () -> host.newToasts().contains("已经是最新版本"), 10000);
        // the server switch is left out of this build (its showPopupWindow is empty): a long press opens nothing
        host.longPress("tv_setting");
        assertEquals(1, host.windows().size());

        host.tap("tv_choose_language").tap("switch_en").tap("btn_ok");
        assertTrue(host.allText(), host.texts().contains("语言：English"));
        host.waitUntil("the language popup to close", () -> host.windows().size() == 1, 2000).back().back();
        host.waitFor(ChatActivity.class, 1000);
        host.waitForText("So I texted the number on your business card.", 1000);

        host.home().waitMs(6000);
        assertTrue(host.notifications().toString(), host.notifications().isEmpty());
        host.restart().waitFor(ChatActivity.class, 20000);
        assertFalse(host.musicPlaying());
    }
}
