/*
 * Clips the drawing area to a rounded outline before ImageView draws, so the image is cut to the
 * shape. The background is drawn before onDraw and is not clipped.
 */
package com.branetix.extramessage.bili.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped round: a circle when square, otherwise corners of 8dp.
 */
public class RoundedImageView extends ImageView {
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // A 100x100 view gets radius 50, a full circle; a 100x60 view at density 3 gets 24px
        // corners.
        float r = w == h ? w / 2f : 8 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, w, h);
        // The path and rect are reused each frame; reset drops the previous outline before the new
        // one is added.
        path.reset();
        path.addRoundRect(rect, r, r, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
