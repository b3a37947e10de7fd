/*
 * Exercises GameManager.INSTANCE and SaveDataManager directly rather than through taps, reading
 * and writing the encrypted save with EncryptedFileIO and the save Gson. The tests cover three
 * things: the device check when a save loads, the spacing of offline messages written at save time
 * and how they merge at the next init, and the per-story list of day starts that the go-back
 * picker reads from PrefsStore.
 */
package com.branetix.extramessage.bili.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EncryptedFileIO;
import com.branetix.extramessage.bili.busevents.SaveDataAuthFailedEvent;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.helper.ChatJsonHelper;
import com.branetix.extramessage.bili.newmodel.IMessage.MessageType;
import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.systemmessage.SystemTimeTipsMessage;
import com.branetix.extramessage.bili.newmodel.savedata.SaveData;
import com.branetix.extramessage.bili.newmodel.savedata.chatsave.BaseChatSaveData;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.widget.popup.GotoSomedayPopup;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the chat, its saves and its days rest on: save validity, message timing order, day ids. */
public class StoryRulesTest extends HostTest {
    /**
     * The manager is one shared instance, which is why start() resets it before every test.
     */
    private final GameManager game = GameManager.INSTANCE;

    @Before
    public void start() {
        // init reads the save file, which the offline test relies on after rewriting it. The empty
        // refresh then gives each test an empty chat.
        game.init(false, null, null);
        game.refreshChatData(new ArrayList<BaseChatMessage>());
    }

    @Test
    public void onlyASaveMadeOnThisDeviceLoads() {
        // A null save counts as valid. A save with a foreign id loads as null, its file is
        // deleted, and a sticky SaveDataAuthFailedEvent is posted, so a subscriber that registers
        // later still receives it.
        assertTrue(new SaveDataManager().isSaveValid(null));
        EncryptedFileIO.writeEncryptedFile(SaveDataManager.getSavePath(), "{\"id\":\"another-device\",\"storyid\":\"2\"}");
        assertNull(new SaveDataManager().loadSaveData(false));
        assertFalse(SaveDataManager.getSaveFile().exists());   // destroyed
        assertNotNull(EventBus.getDefault().getStickyEvent(SaveDataAuthFailedEvent.class));

        SaveData own = new SaveData();
        own.saveStoryid("2");
        EncryptedFileIO.writeEncryptedFile(SaveDataManager.getSavePath(), GsonUtil.INSTANCE.toString(own));
        assertEquals("2", new SaveDataManager().loadSaveData(false).getStoryid());
    }

    @Test
    public void offlineMessagesAreDueOneStoryDelayApartAndComeInOrderOnceDue() throws Exception {
        long before = System.currentTimeMillis();
        // With S1_12 and S1_13 shown, the save also stores what is still to come, from S1_14 up to
        // the choice after S1_20.
        game.saveData(messages("S1_12", "S1_13"), new ArrayList<BaseChatMessage>(), null, false);
        SaveData save = read();
        List<BaseChatSaveData> offline = save.getOfflineChat();
        assertEquals(Arrays.asList("S1_14", "S1_15", "S1_16", "S1_17", "S1_18", "S1_19", "S1_20"), ids(offline));   // up to the choice
        // The first offline message is due about 2200 ms after the save. The range allows for the
        // time the save itself took.
        assertTrue(offline.get(0).getShowTime() >= before + 2200 && offline.get(0).getShowTime() <= System.currentTimeMillis() + 2200);
        for (int i = 1; i < offline.size(); i++) {
            // Each gap equals the previous message's getNextMessageDelayTime; for example, S1_15
            // is due that delay after S1_14.
            assertEquals(game.getChatMessage(offline.get(i - 1).getId()).getNextMessageDelayTime(),
                    offline.get(i).getShowTime() - offline.get(i - 1).getShowTime());
        }

        // back after ten minutes with three of them due: a time tip, then those three in order
        long now = System.currentTimeMillis();
        for (int i = 0; i < offline.size(); i++) {
            // The first three move ten minutes into the past, and the rest move ten minutes ahead.
            // The +i keeps them in order.
            offline.get(i).setShowTime(i < 3 ? now - 600000 + i : now + 600000 + i);
        }
        EncryptedFileIO.writeEncryptedFile(SaveDataManager.getSavePath(), GsonUtil.INSTANCE.toString(save));
        game.init(false, null, null);
        List<BaseChatMessage> chat = game.getChatData();
        // Six items: S1_12, S1_13, a time tip carrying the earliest due time, then the three due
        // messages. S1_17 then heads the offline list.
        assertEquals(6, chat.size());
        assertEquals(MessageType.SYSTEM_TIME_TIPS, chat.get(2).getType());
        assertEquals(now - 600000, ((SystemTimeTipsMessage) chat.get(2)).getTime());
        assertEquals(Arrays.asList("S1_14", "S1_15", "S1_16"), Arrays.asList(chat.get(3).getId(), chat.get(4).getId(), chat.get(5).getId()));
        assertEquals("S1_17", game.getOfflineChatData().get(0).getId());
    }

    @Test
    public void daysAreTheDayStartsPlayedKeptPerStoryAndOnlyThisStorysArePicked() {
        game.refreshChatData(messages("S1_1", "S1_2", "S1_choicee_1", "S1_13", "S1_14", "S1_15"));
        // Only the day starts found in the chat are listed: S1_1 and S1_14 out of six messages.
        assertEquals(Arrays.asList("S1_1", "S1_14"), game.getHasPlayedChapterIDForGoback("1"));
        game.refreshChatData(messages("S1_1", "S1_2"));   // played again from day 1: day 2 stays on the list
        assertEquals(Arrays.asList("S1_1", "S1_14"), game.getHasPlayedChapterIDForGoback("1"));
        assertEquals(Collections.emptyList(), game.getHasPlayedChapterIDForGoback("2"));

        // "&1" stores story 1's days as ids, each followed by &. The picker shows only the two S1
        // days and writes back the filtered list.
        PrefsStore.putString("&1", "E1_1&E1_2&S1_1&S1_14&S2_1&");   // a list that holds other chapters' days
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GotoSomedayPopup picker = new GotoSomedayPopup(activity);
        picker.showForStory("1");
        ListView days = (ListView) picker.getPopupWindowView().findViewById(R.id.select_listview);
        assertEquals(2, days.getAdapter().getCount());
        assertEquals("S1_1&S1_14&", PrefsStore.getString("&1", ""));
    }

    private List<BaseChatMessage> messages(String... ids) {
        List<BaseChatMessage> list = new ArrayList<>();
        for (String id : ids) {
            // Looks up each id in the loaded story, as if those messages had been shown.
            list.add(game.getChatMessage(id));
        }
        return list;
    }

    private static List<String> ids(List<BaseChatSaveData> saves) {
        List<String> ids = new ArrayList<>();
        for (BaseChatSaveData save : saves) {
            ids.add(save.getId());
        }
        return ids;
    }

    private static SaveData read() throws Exception {
        String text = EncryptedFileIO.readEncryptedText(new FileInputStream(SaveDataManager.getSaveFile()));
        return ChatJsonHelper.createSaveGson().fromJson(text, SaveData.class);
    }
}
