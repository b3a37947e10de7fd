// Stand-in for the SlantedTextView library's com.haozhang.lib.SlantedTextView: a corner ribbon,
// a coloured triangle over the top-right corner with its text along the diagonal.
package com.haozhang.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SlantedTextView extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private String text = "";

    public SlantedTextView(Context context) {
        this(context, null);
    }

    /**
     * Only View reads attrs here, so colours are fixed and no XML text or mode is used. The
     * library's view reads its own slanted attributes.
     */
    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0xFFFF4081);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, bgPaint);
        // Along the diagonal, halfway between it and the corner.
        float reach = (float) (w * h / Math.hypot(w, h));
        textPaint.setTextSize(reach * 0.3f);
        canvas.save();
        canvas.rotate((float) Math.toDegrees(Math.atan2(h, w)), w / 2, h / 2);
        canvas.drawText(text, w / 2, h / 2 - reach / 2 + textPaint.getTextSize() / 3, textPaint);
        canvas.restore();
    }
}
