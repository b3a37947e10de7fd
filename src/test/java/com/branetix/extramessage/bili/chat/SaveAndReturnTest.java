package com.branetix.extramessage.bili.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.manager.SaveDataManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Leaving the app saves the progress and schedules the next message's notification; a new start
 * shows the saved chat; going back to a day cuts the chat there and the story goes on from it.
 */
public class SaveAndReturnTest extends HostTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void leavingSavesAndNotifiesANewStartResumesAndADayCanBePlayedAgain() throws Exception {
        startAtTheChat();
        host.waitForText("你发错人了，我不是周老师。", 15000);
        host.tap("btn_left");
        host.waitForText("米可上线了", 40000);   // day 2 begins (S1_14)
        int shown = chatSize();

        host.home().waitUntil("save of the chat and what comes next", () -> saved().contains("\"S1_14\"") && saved().contains("\"S1_15\""), 10000);
        assertTrue(notificationAlarmSet());
        host.waitUntil("notification", () -> !host.notifications().isEmpty(), 8000);   // the next message is due while the app is away
        assertEquals(1, host.notifications().size());
        assertTrue(host.notifications().get(0), host.notifications().get(0).contains("下午我想去河边的旧书市集"));

        host.kill().launch().waitFor(ChatActivity.class, 10000);   // a new start: splash, then straight to the chat
        assertTrue(chatSize() >= shown);
        host.waitForText("下午我想去河边的旧书市集，你觉得我该去吗？", 20000);   // the chat waits on a choice
        int before = chatSize();

        host.tap("titlebar_right2").tap("tv_gotosomeday");   // settings: back to a day
        host.tap("tv_gotosomeday#2").tap("android:button1");   // day 2: the chat is cut there and plays on
        assertTrue(chatSize() + " of " + before, chatSize() < before);
        host.waitForText("早上好！你看，真的放晴了！", 5000);
    }

    private boolean notificationAlarmSet() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if ("show_notification".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }

    private static String saved() {
        try {
            return new String(Files.readAllBytes(SaveDataManager.getSaveFile().toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private int chatSize() {
        return ((RecyclerView) host.find("recyclerview")).getAdapter().getItemCount();
    }
}
