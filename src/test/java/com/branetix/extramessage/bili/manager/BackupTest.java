package com.branetix.extramessage.bili.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.branetix.extramessage.bili.AppHost;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.chat.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private AppHost host;

    @Before
    public void start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // this phone has shared storage
        host = AppHost.behindTheCheck();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** J15: the save loaded at a start is backed up to shared storage; after a reinstall the start offers it and restores it. */
    @Test
    public void aBackupMadeIsOfferedAndRestoredAtTheNextStart() throws Exception {
        host.launch();
        host.waitFor(ChatActivity.class, 20000);
        host.waitMs(3000);
        host.restart().waitFor(ChatActivity.class, 20000);
        File[] backups = new File(EXmsgApp.getInstance().getUserBackupPath()).listFiles();
        assertTrue(backups != null && backups.length == 1);
        byte[] backup = Files.readAllBytes(backups[0].toPath());

        host.reinstall().waitMs(3000);
        assertTrue(host.allText(), host.texts().contains("发现本机有游戏备份，是否恢复？"));
        host.tap("android:button1");
        host.waitFor(ChatActivity.class, 20000);
        File restored = new File(EXmsgApp.getInstance().getSaveDataPath(), backups[0].getName());
        assertArrayEquals(backup, Files.readAllBytes(restored.toPath()));
    }
}
