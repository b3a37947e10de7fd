package com.branetix.extramessage.bili.base.interfaces;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that tells single clicks from a quick series: the 5th click with less than 500 ms
 * between clicks goes to onMultiClick, every other click to onSingleClick.
 */
public abstract class MultiClickListener implements View.OnClickListener {
    private long lastClick;
    private int count;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        count = now - lastClick < 500 ? count + 1 : 1;
        lastClick = now;
        if (count >= 5) {
            count = 0;
            onMultiClick();
        } else {
            onSingleClick();
        }
    }

    public abstract void onMultiClick();

    public abstract void onSingleClick();
}
