// Stand-in for the CropIwa library's com.steelkiwi.cropiwa.CropIwaView: shows an image from a Uri
// under a centred square crop frame; drag pans and pinch zooms the image; crop() saves the framed
// region to the configured Uri.
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropIwaView extends View {
    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    private static final int MAX_SIDE = 2048;
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    private CropSaveCompleteListener saveListener;
    private ErrorListener errorListener;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        saveListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /** Loads the image, scaled down so its longer side is at most MAX_SIDE. */
    public void setImageUri(Uri uri) {
        // Here the image is decoded on the calling thread, so any failure reaches the
        // ErrorListener before setImageUri returns; CropIwa loads the image in the background.
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            decode(uri, opts);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
                opts.inSampleSize *= 2;
            }
            bitmap = decode(uri, opts);
            if (bitmap == null) throw new IOException("cannot decode " + uri);
            fitImage();
        } catch (IOException | RuntimeException e) {
            if (errorListener != null) errorListener.onError(e);
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("cannot open " + uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    // The frame is a centred square of 80% of the shorter side; the image starts covering it.
    private void fitImage() {
        int w = getWidth(), h = getHeight();
        // The frame here is fixed in size and shape, while CropIwa's frame can be resized and its
        // aspect ratio set through its overlay config.
        float side = Math.min(w, h) * 0.8f;
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        if (bitmap != null) {
            float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                    frame.centerY() - bitmap.getHeight() * scale / 2);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        scaleDetector.onTouchEvent(e);
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getPointerCount() == 1) {
            matrix.postTranslate(e.getX() - lastX, e.getY() - lastY);
            invalidate();
        }
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) canvas.drawBitmap(bitmap, matrix, null);
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, w, h, dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    /** Saves the part of the image inside the frame to config's Uri, then tells the listeners. */
    public void crop(CropIwaSaveConfig config) {
        // The crop and the file write run on the calling thread, so either listener is called
        // before crop returns; CropIwa saves the crop in the background.
        try {
            if (bitmap == null) throw new IllegalStateException("no image to crop");
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            RectF src = new RectF(frame);
            inverse.mapRect(src);
            Rect r = new Rect();
            src.round(r);
            if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                throw new IllegalStateException("crop frame is outside the image");
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
            OutputStream out = getContext().getContentResolver().openOutputStream(config.getDstUri());
            if (out == null) throw new IOException("cannot write " + config.getDstUri());
            try {
                cropped.compress(config.getCompressFormat(), config.getQuality(), out);
            } finally {
                out.close();
            }
            if (saveListener != null) saveListener.onCroppedRegionSaved(config.getDstUri());
        } catch (IOException | RuntimeException e) {
            if (errorListener != null) errorListener.onError(e);
        }
    }
}
