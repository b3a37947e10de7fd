/*
 * Checks TitleBar under Robolectric through six child views of its ll_titlebar row. shown() turns
 * their visibility into a string of 1s and 0s, one character per view in the order of the buttons
 * array. The first test switches modes with setTitleBarMode and sets the right text, then compares
 * that string after each step. The second test clicks every view and compares a log of which
 * listener method each click reached.
 */
package com.branetix.extramessage.bili.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.branetix.extramessage.bili.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TitleBarTest {
    private final TitleBar bar = new TitleBar(RuntimeEnvironment.getApplication());
    /**
     * Children are taken by position, so reordering the row in the layout changes which view each
     * index hits. The back button is the first child of the nested group at index 0, and child 1
     * is not checked.
     */
    private final ViewGroup row = bar.findViewById(R.id.ll_titlebar);
    // back, right text, right icon, round image, second round image, second icon
    private final View[] buttons = {((ViewGroup) row.getChildAt(0)).getChildAt(0), row.getChildAt(2),
            row.getChildAt(3), row.getChildAt(4), row.getChildAt(5), row.getChildAt(6)};

    private String shown() {
        StringBuilder s = new StringBuilder();
        // Example: with only the back button visible the result is "100000".
        for (View b : buttons) s.append(b.getVisibility() == View.VISIBLE ? '1' : '0');
        return s.toString();
    }

    @Test
    public void modesShowTheirButtonsAndTheRightTextShowsWhileNotEmpty() {
        assertEquals("100000", shown());
        bar.setTitleBarMode(18);
        bar.setRightText("OK");
        assertEquals("010000", shown());
        bar.setTitleBarMode(19);
        assertEquals("110010", shown());
        bar.setTitleBarMode(21);
        bar.setRightText("");
        // Mode 21 with an empty right text hides that text but shows back, the right icon and the
        // three image and icon slots after it, giving "101111".
        assertEquals("101111", shown());
        bar.setTitleBarMode(17);
        assertEquals("100000", shown());
    }

    @Test
    public void eachButtonReachesItsListenerMethod() {
        final StringBuilder calls = new StringBuilder();
        bar.setOnTitleBarClickListener(new TitleBar.TitleBarClickListener() {
            public void onBackClick(View sender) { calls.append('B'); }
            public void onFirstButtonClick(View sender) { calls.append('1'); }
            public void onSecondButtonClick(View sender) { calls.append('2'); }
            public void onThirdButtonClick(View sender) { calls.append('3'); }
        });
        // performClick runs a view's click listener even when the view is hidden, so no mode has
        // to be set first. In array order, back logs B; the right text, right icon and round image
        // all reach onFirstButtonClick (111); the second round image and second icon log 2 and 3.
        for (View b : buttons) b.performClick();
        assertEquals("B11123", calls.toString());
    }
}
