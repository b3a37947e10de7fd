/*
 * Each test builds its own input. The first uses a one-entry chat save serialised by GsonUtil, and
 * the second writes a file under the app's files directory. The third puts and removes preference
 * keys through PrefsStore, then checks what each read returns.
 */
package com.branetix.extramessage.bili.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.newmodel.IMessage;
import com.branetix.extramessage.bili.newmodel.savedata.SaveData;
import com.branetix.extramessage.bili.newmodel.savedata.chatsave.BaseChatSaveData;
import com.branetix.extramessage.bili.newmodel.savedata.chatsave.ChatSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** The rules the saves rest on from util and define: DES round trip, MD5 digests, settings defaults. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void desRoundTripsTheSaveJsonAndRefusesOtherText() {
        SaveData save = new SaveData();
        ChatSave chat = new ChatSave();
        chat.setId("S1_1");
        chat.setType(IMessage.MessageType.MIKO_TEXT);
        save.saveChat(Collections.<BaseChatSaveData>singletonList(chat));
        String json = GsonUtil.INSTANCE.toString(save);
        String sealed = DESUtil.encrypto(json);
        // The save's JSON holds the id S1_1, so its absence from the sealed text shows that the
        // content is hidden.
        assertFalse(sealed, sealed.contains("S1_1"));
        assertEquals(json, DESUtil.decrypto(sealed));
        // Decrypting text that was never encrypted, or null, gives null rather than throwing.
        assertNull(DESUtil.decrypto(json));
        assertNull(DESUtil.decrypto(null));
    }

    @Test
    public void md5IsTheLowerCaseHexDigestOfTextAndFiles() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.MD5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.MD5("abc"));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "abc.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // The file digest equals the string digest when the file holds the same UTF-8 bytes.
        assertEquals(MD5Util.MD5("abc"), MD5Util.getFileMD5(file));
        // A missing file gives null.
        assertNull(MD5Util.getFileMD5(new File(file.getParentFile(), "missing")));
    }

    @Test
    public void settingsGiveTheDefaultUntilSetAndKeepTheValuesType() {
        // On fresh preferences, keys never written fall back to the default passed in.
        assertTrue(PrefsStore.getBoolean("is_first_time_start", true));
        assertEquals("", PrefsStore.getString("user_token", ""));
        PrefsStore.put("user_time", 7);
        PrefsStore.put("music", false);
        assertEquals(7, PrefsStore.getInt("user_time", -1));
        assertFalse(PrefsStore.getBoolean("music", true));
        PrefsStore.remove("user_time");
        // Once a key is removed, reading it gives the default again.
        assertEquals(-1, PrefsStore.getInt("user_time", -1));
    }
}
