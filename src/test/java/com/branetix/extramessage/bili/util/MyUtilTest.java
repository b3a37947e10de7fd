/*
 * transform prefixes S to a whole story id and E to a dotted one, and convertSID reads the story
 * id back from a message id. It gives null for other prefixes.
 */
package com.branetix.extramessage.bili.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MyUtilTest {
    @Test
    public void storyIdsGoToTheServerFormAndMessageIdsBack() {
        assertEquals("S3", MyUtil.transform("3"));
        assertEquals("E2", MyUtil.transform("2.1"));
        assertEquals("2", MyUtil.convertSID("S2_15"));
        assertEquals("2.1", MyUtil.convertSID("E2_3"));
        assertEquals("1", MyUtil.convertSID("S1_choicee_2"));
        assertNull(MyUtil.convertSID("D1"));
        assertNull(MyUtil.convertSID("X1_2"));
    }
}
