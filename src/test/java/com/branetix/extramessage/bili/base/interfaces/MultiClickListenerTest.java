/*
 * Drives MultiClickListener against Robolectric's paused main looper: each click first advances
 * the fake clock by the given gap, so the listener sees exact intervals between calls to onClick.
 */
package com.branetix.extramessage.bili.base.interfaces;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiClickListenerTest {
    private final StringBuilder calls = new StringBuilder();
    private final MultiClickListener listener = new MultiClickListener() {
        public void onMultiClick() { calls.append('M'); }
        public void onSingleClick() { calls.append('s'); }
    };

    private void click(long afterMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(afterMs));
        listener.onClick(null);
    }

    @Test
    public void theFifthQuickClickIsAMultiClickAndAPauseStartsTheCountAgain() {
        click(1000);
        for (int i = 0; i < 3; i++) click(300);
        click(600);
        for (int i = 0; i < 4; i++) click(300);
        for (int i = 0; i < 5; i++) click(100);
        // Four clicks at 1000 ms and then 300 ms gaps stay single. The 600 ms pause restarts the
        // run, and the fourth 300 ms click after it is the fifth quick one, giving M. After that M
        // the count starts over, so the fifth 100 ms click is the next M.
        assertEquals("ssss" + "s" + "sssM" + "ssssM", calls.toString());
    }
}
