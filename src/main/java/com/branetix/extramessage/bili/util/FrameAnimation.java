/*
 * Posts a self-rescheduling Runnable to the main looper. Each run shows the next drawable frame
 * and posts itself again after duration ms. The optional listener is told of the start, each
 * wrap-around and the end. The Runnable holds the position in the frames, so nothing is shared
 * between instances.
 */
package com.branetix.extramessage.bili.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Plays drawable frames as the view's background, one every duration ms, starting at once.
 * It stops when the view leaves its window.
 */
public class FrameAnimation {

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationRepeat();
    }

    /**
     * With the main looper, every frame change and listener call happens on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AnimationListener listener;

    public FrameAnimation(final ImageView view, final int[] frames, final int duration, final boolean repeat) {
        // With no frames, nothing is posted and the listener is never called.
        if (frames.length == 0) {
            return;
        }
        handler.post(new Runnable() {
            // -1 marks the run that has not yet shown a frame.
            private int index = -1;

            @Override
            public void run() {
                // The first run skips this check, so frame 0 is shown even before the view is
                // attached. A later detach stops playback without calling onAnimationEnd.
                if (index >= 0 && view.getWindowToken() == null) {
                    return;
                }
                // Since the first run is only posted, a listener set right after the constructor
                // still receives onAnimationStart.
                if (index < 0 && listener != null) {
                    listener.onAnimationStart();
                }
                // With 3 frames, index steps 0, 1, 2 and then reaches 3. That either ends the
                // animation or, when repeating, wraps back to 0.
                if (++index == frames.length) {
                    if (!repeat) {
                        if (listener != null) {
                            listener.onAnimationEnd();
                        }
                        return;
                    }
                    index = 0;
                    if (listener != null) {
                        listener.onAnimationRepeat();
                    }
                }
                view.setBackgroundResource(frames[index]);
                // The Runnable re-posts itself; stopping is done only by the return statements
                // above.
                handler.postDelayed(this, duration);
            }
        });
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }
}
