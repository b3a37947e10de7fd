package com.branetix.extramessage.bili.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.branetix.extramessage.bili.base.EXmsgApp;

public class BitmapUtil {

    /**
     * A copy of src with the watermark drawable in its bottom-right corner, drawn with the given
     * alpha (0-255), margin pixels from the edges.
     */
    public static Bitmap addImageWaterMark(Bitmap src, int markRes, int alpha, int margin) {
        Bitmap mark = BitmapFactory.decodeResource(EXmsgApp.getContext().getResources(), markRes);
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        if (mark == null) {
            return result;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        new Canvas(result).drawBitmap(mark, result.getWidth() - mark.getWidth() - margin,
                result.getHeight() - mark.getHeight() - margin, paint);
        return result;
    }
}
