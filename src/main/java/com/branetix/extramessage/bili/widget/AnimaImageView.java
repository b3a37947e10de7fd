/*
 * Starts any animated background or image when the view is attached to a window and stops it on
 * detach. Both happen in the attach callbacks only, so a drawable set while the view is already
 * attached does not start until the next attach.
 */
package com.branetix.extramessage.bili.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose animated background or image runs while it is attached to a window.
 */
public class AnimaImageView extends ImageView {

    public AnimaImageView(Context context) {
        super(context);
    }

    public AnimaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The background is handled before the image; animate skips a null or non-Animatable
        // drawable, so plain images pass through untouched.
        animate(getBackground(), true);
        animate(getDrawable(), true);
    }

    @Override
    protected void onDetachedFromWindow() {
        animate(getBackground(), false);
        animate(getDrawable(), false);
        // The animations are stopped before the superclass detaches, while both drawables are
        // still in place.
        super.onDetachedFromWindow();
    }

    /**
     * The instanceof check is false for null, so no separate null check is needed.
     */
    private static void animate(Drawable d, boolean run) {
        if (d instanceof Animatable) {
            if (run) {
                ((Animatable) d).start();
            } else {
                ((Animatable) d).stop();
            }
        }
    }
}
