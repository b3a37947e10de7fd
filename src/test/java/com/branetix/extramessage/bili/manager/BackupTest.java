package com.branetix.extramessage.bili.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.base.EncryptedFileIO;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.helper.ChatJsonHelper;
import com.branetix.extramessage.bili.newmodel.savedata.SaveData;
import com.branetix.extramessage.bili.newmodel.savedata.chatsave.BaseChatSaveData;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupTest extends HostTest {
    /**
     * The save loaded at a start is backed up to shared storage; after a reinstall the start offers it and
     * restores it: the chat it held comes back (the restored chat then plays on and saves again).
     */
    @Test
    public void aBackupMadeIsOfferedAndRestoredAtTheNextStart() throws Exception {
        host.launch().waitFor(ChatActivity.class, 20000);
        host.waitForText("所以就按名片上的号码发消息了。", 15000);
        host.restart().waitFor(ChatActivity.class, 20000);
        File folder = new File(EXmsgApp.getInstance().getUserBackupPath());
        host.waitUntil("backup", () -> folder.listFiles() != null && folder.listFiles().length == 1 && read(folder.listFiles()[0]) != null, 10000);
        File file = folder.listFiles()[0];
        SaveData backup = read(file);
        assertTrue(ids(backup.getChat()).toString(), ids(backup.getChat()).get(2).startsWith("S1_3@"));

        host.reinstall().waitForText("发现本机有游戏备份，是否恢复？", 10000);
        host.tap("android:button1").waitFor(ChatActivity.class, 20000);
        File restoredFile = new File(EXmsgApp.getInstance().getSaveDataPath(), file.getName());
        host.waitUntil("restored save", () -> read(restoredFile) != null, 10000);
        SaveData restored = read(restoredFile);
        List<String> chat = ids(restored.getChat());
        assertEquals(ids(backup.getChat()), chat.subList(0, Math.min(chat.size(), backup.getChat().size())));
    }

    /** The save in a file, or null while it is missing or being written. */
    private static SaveData read(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            return ChatJsonHelper.createSaveGson().fromJson(EncryptedFileIO.readEncryptedText(in), SaveData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Each message's id and the time it showed: a restored chat keeps them, a new one plays the same ids anew. */
    private static List<String> ids(List<BaseChatSaveData> chat) {
        List<String> ids = new ArrayList<>();
        for (BaseChatSaveData message : chat) {
            ids.add(message.getId() + "@" + message.getShowTime());
        }
        return ids;
    }
}
