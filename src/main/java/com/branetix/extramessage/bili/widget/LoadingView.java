/*
 * Draws a 270-degree arc in a fixed colour and rotates it by posting itself as a Runnable on the
 * view's own queue. start, run and stop share the running flag, which decides whether each frame
 * schedules the next.
 */
package com.branetix.extramessage.bili.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc: start() turns it, stop() halts it.
 */
public class LoadingView extends View implements Runnable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    /**
     * The arc's start in degrees, kept within 0 to 359 by the modulo: it steps 0, 12, …, 348, then
     * 360 % 360 wraps to 0.
     */
    private float angle;
    private boolean running;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xffd91c56);
    }

    public void start() {
        // The guard stops a second start from opening a second frame chain, which would double the
        // speed.
        if (!running) {
            running = true;
            post(this);
        }
    }

    public void stop() {
        running = false;
        // Dropping the pending frame stops the chain at once, rather than after one more frame.
        removeCallbacks(this);
    }

    @Override
    public void run() {
        angle = (angle + 12) % 360;
        invalidate();
        if (running) {
            // 12 degrees per 30 ms frame gives one turn in 30 frames, about 0.9 s.
            postDelayed(this, 30);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = paint.getStrokeWidth();
        // The box is inset by the stroke width on every side, so the stroke is not cut off at the
        // view's edges.
        box.set(s, s, getWidth() - s, getHeight() - s);
        canvas.drawArc(box, angle, 270, false, paint);
    }
}
