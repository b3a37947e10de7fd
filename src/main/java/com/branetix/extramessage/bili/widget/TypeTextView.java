/*
 * Shows text progressively. A main-thread handler reposts one step every 100 ms, and each step
 * shows one more character of the target. typeText resets the target, index and shown text before
 * the first step. The end is reported by the step after the last character.
 */
package com.branetix.extramessage.bili.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Types its text out one character at a time and tells the listener when typing starts and ends.
 */
public class TypeTextView extends TextView {
    private static final int CHAR_DELAY = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTypeListener listener;
    private CharSequence target = "";
    private int index;

    private final Runnable typeStep = new Runnable() {
        @Override
        public void run() {
            // For "abc": "a" at 100 ms, "ab" at 200, "abc" at 300, and onTypeEnd at 400, one delay
            // after the last character.
            if (index < target.length()) {
                setText(target.subSequence(0, ++index));
                handler.postDelayed(this, CHAR_DELAY);
            } else if (listener != null) {
                listener.onTypeEnd();
            }
        }
    };

    public TypeTextView(Context context) {
        super(context);
    }

    public TypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTypeViewListener(OnTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Starts typing text from the beginning; a typing still running is dropped.
     */
    public void typeText(String text) {
        // Cancels any pending step so two typings do not interleave; the dropped typing never gets
        // onTypeEnd.
        handler.removeCallbacks(typeStep);
        // Null is typed as empty: onTypeStart at once, then onTypeEnd after one delay.
        target = text == null ? "" : text;
        index = 0;
        setText("");
        if (listener != null) {
            listener.onTypeStart();
        }
        handler.postDelayed(typeStep, CHAR_DELAY);
    }

    public interface OnTypeListener {
        void onTypeStart();

        void onTypeEnd();
    }
}
