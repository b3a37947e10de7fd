/*
 * Each test starts a new game at the chat. The chapter-card list from GameStateUtil and the
 * product keys from CoverResources are checked directly. The chat's go-back-to-a-day list is also
 * checked against a day list planted in preferences.
 */
package com.branetix.extramessage.bili.chapter;

import static org.junit.Assert.assertEquals;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.model.GameSelectInfo;
import com.branetix.extramessage.bili.model.GameStateInfo;
import com.branetix.extramessage.bili.util.GameStateUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ChapterRulesTest extends HostTest {
    /**
     * Starting at the chat first gives each test a signed-in token and a fresh game state.
     */
    @Before
    public void start() {
        startAtTheChat();
    }

    /** The hub's cards of a new game, and the product keys the buy popup builds, read back to their chapter and avatar. */
    @Test
    public void chapterStateListAndCoverKeys() {
        List<String> cards = new ArrayList<>();
        for (GameSelectInfo info : GameStateUtil.getChapterStateList()) {
            cards.add(info.getItemType() + " " + state(info.getMainStateInfo()) + " " + state(info.getExtraStateInfo()));
        }
        // Each card reads as item type, then main story id:state, then extra story id:state, with
        // "-" for none. So "17 1:16 1.1:19" is type 17 holding story 1 in state 16 and extra 1.1
        // in state 19.
        assertEquals("[17 1:16 1.1:19, 17 2:19 2.1:19, 19 3:19 -, 19 4:19 -, 19 5:19 -, 18 - -]", cards.toString());

        for (String story : new String[]{"1", "1.1", "2", "2.1", "3", "4", "5"}) {
            // Every story id must survive a round trip through buildCoverKey with avatar "12" and
            // back through normalizeCoverKey.
            assertEquals(story, CoverResources.normalizeCoverKey(CoverResources.buildCoverKey(story, "12")));
        }
        // Story "2" with avatar "30" gives feed s2_2, and story "1.1" with avatar "6" gives e1_1.
        assertEquals("s2_2", CoverResources.getFeedName(CoverResources.buildCoverKey("2", "30")));
        assertEquals("e1_1", CoverResources.getFeedName(CoverResources.buildCoverKey("1.1", "6")));
        // A key it cannot read falls back to story "1".
        assertEquals("1", CoverResources.normalizeCoverKey("unknown"));
    }

    /** The chat's "go back to a day" list keeps only the days of the current chapter, even when others follow each other. */
    @Test
    public void goBackListKeepsOnlyTheChaptersDays() {
        // Stores the days under "<token>&1" as an &-separated list with a trailing &, mixing E1,
        // S2 and S1 ids.
        PrefsStore.putString(PrefsStore.getString("user_token", "") + "&1", "E1_1&E1_14&S2_1&S2_9&S1_1&");
        host.tap("titlebar_right2").tap("tv_gotosomeday");
        List<String> days = new ArrayList<>();
        for (String text : host.texts()) {
            if (text.startsWith("回到第")) {
                days.add(text);
            }
        }
        // Only S1_1 belongs to the current chapter, so the E1 and S2 entries are dropped, leaving
        // a single day.
        assertEquals("[回到第1天]", days.toString());
    }

    /**
     * A missing state prints as "-", which keeps every card at three fields.
     */
    private static String state(GameStateInfo info) {
        return info == null ? "-" : info.getStoryid() + ":" + info.getGameState();
    }
}
