package com.branetix.extramessage.bili.helper;

import static org.junit.Assert.assertTrue;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.chat.ChatActivity;

import org.junit.Test;

import java.io.File;

public class UpdateCheckTest extends HostTest {
    /** A newer version on the server shows the update dialog at the start; accepted, the update downloads. */
    @Test
    public void aNewerServerVersionShowsTheUpdateDialog() {
        host.server.setLatestVersion(2, "1.1", false);
        host.launch();
        host.waitFor(DialogActivityHelper.class, 10000);
        assertTrue(host.allText(), host.texts().contains("发现新版本( 1.1 )"));
        host.tap("tv_update");
        host.waitFor(ChatActivity.class, 20000);   // not forced: the game goes on while the update downloads
        File folder = new File(EXmsgApp.getInstance().getDownloadPath());   // the apk is named after the app and the version
        host.waitUntil("the apk", () -> apkIn(folder), 20000);
    }

    /** A forced update declined closes the game. */
    @Test
    public void aForcedUpdateDeclinedEndsTheStart() {
        host.server.setLatestVersion(2, "1.1", true);
        host.launch();
        host.waitFor(DialogActivityHelper.class, 10000);
        host.tap("tv_cancel").waitUntil("the end of the start", () -> host.top() == null, 10000);
        assertTrue(host.newToasts().contains("需要更新才能进入继续游戏喔!"));
    }

    /** A version answer that lacks a field the start reads still lets the game start. */
    @Test
    public void aVersionAnswerWithoutItsVersionStillStartsTheGame() {
        host.server.setLatestVersion(2, null, false);
        host.launch();
        host.waitFor(ChatActivity.class, 20000);
    }

    private static boolean apkIn(File folder) {
        String[] names = folder.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.endsWith("1.1.apk")) {
                return true;
            }
        }
        return false;
    }
}
