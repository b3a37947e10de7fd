/*
 * Checks that the message Gson built by ChatJsonHelper copes with a message type it cannot map:
 * that entry becomes null under its own key, while the known entries beside it still parse into
 * their message classes.
 */
package com.branetix.extramessage.bili.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.branetix.extramessage.bili.newmodel.StoryData;
import com.branetix.extramessage.bili.newmodel.chatmessage.mikomessage.MikoTextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatJsonHelperTest {
    @Test
    public void anUnknownTypeBecomesNullInItsPlaceAndTheRestStillParses() {
        // Two messages keyed by id. MIKO_TEXT maps to a class and MIKO_VOICE does not. A size of 2
        // below shows the null entry keeps its key rather than being dropped.
        StoryData story = ChatJsonHelper.createMessageGson().fromJson("{\"storyid\":\"1\",\"storyData\":{"
                + "\"S1_1\":{\"id\":\"S1_1\",\"type\":\"MIKO_TEXT\",\"nextid\":\"S1_2\"},"
                + "\"S1_2\":{\"id\":\"S1_2\",\"type\":\"MIKO_VOICE\"}}}", StoryData.class);
        assertEquals(MikoTextMessage.class, story.getStoryData().get("S1_1").getClass());
        assertNull(story.getStoryData().get("S1_2"));
        assertEquals(2, story.getStoryData().size());
    }
}
