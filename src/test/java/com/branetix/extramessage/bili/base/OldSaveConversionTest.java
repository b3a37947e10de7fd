/*
 * Writes an earlier-format progress file and played-chapter file, both encrypted and stamped with
 * the MD5 of this device's guest identification, then launches the app and lets the splash convert
 * them. The test then checks three things: the chat shows the recorded history, the old progress
 * file is removed, and the new save's played set holds new-style chapter ids instead of the old
 * ones. Play has to carry on past the converted point.
 */
package com.branetix.extramessage.bili.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.helper.ChatJsonHelper;
import com.branetix.extramessage.bili.manager.SaveDataManager;
import com.branetix.extramessage.bili.newmodel.savedata.SaveData;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.MD5Util;

import org.junit.Test;

import java.io.FileInputStream;
import java.util.Set;

/** The splash's old-save conversion: a save of the earlier format becomes the chat it recorded. */
public class OldSaveConversionTest extends HostTest {
    @Test
    public void anOldSaveIsConvertedOnStartAndPlaysOn() throws Exception {
        // on the phone: chapter c1 answered with the first option, then c2 (c3 had only begun)
        String device = "\"id\":\"" + MD5Util.MD5(DeviceUtil.getGuestIdentification()) + "\"";
        // The progress file records the start of c1, the chosen answer as a contentType 3 line,
        // and then the starts of c2 and c3.
        EncryptedFileIO.writeEncryptedFile(SaveDataManager.getProgressPath(), "{" + device + ",\"storyid\":\"1\",\"currentSubtitleLine\":["
                + "{\"chapterId\":\"c1\",\"contentType\":0},{\"chapterId\":\"c1\",\"contentType\":3,\"text\":\"你发错人了，我不是周老师。\"},"
                + "{\"chapterId\":\"c2\",\"contentType\":0},{\"chapterId\":\"c3\",\"contentType\":0}]}");
        // Both files carry the same device fragment, so the played map matches the device the
        // progress file was written for.
        EncryptedFileIO.writeEncryptedFile(SaveDataManager.getPlayedChapterPath(), "{" + device + ",\"playedMap\":{\"1\":{" + device
                + ",\"storyid\":\"1\",\"playedChapterid\":[\"c1\",\"c2\"]}}}");

        host.launch().waitFor(ChatActivity.class, 15000);
        // The count is taken before the guide is tapped, so it covers only the converted history
        // and nothing played afterwards.
        assertEquals(8, ((RecyclerView) host.find("recyclerview")).getAdapter().getItemCount());   // S1_1-3, the answer, S1_4-7
        assertFalse(SaveDataManager.getProgressFile().exists());
        // Tapping the guide lets the chat resume; the awaited text shows that play continues from
        // where the old save stopped.
        host.tap("iv_guide").waitForText("我叫米可，是大学二年级的学生。", 5000);   // S1_8 follows S1_7

        // The new save is read back with the app's own Gson setup, so its field names map onto
        // SaveData.
        SaveData save = ChatJsonHelper.createSaveGson().fromJson(
                EncryptedFileIO.readEncryptedText(new FileInputStream(SaveDataManager.getSaveFile())), SaveData.class);
        Set<String> played = save.getPlayedIds().get("1").getPlayedChapterid();
        // Played ids are keyed by story "1"; finding S1_7 and not c1 shows the old ids were mapped
        // rather than copied.
        assertTrue(played.toString(), played.contains("S1_7") && !played.contains("c1"));
    }
}
