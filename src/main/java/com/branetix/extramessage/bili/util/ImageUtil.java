/*
 * Turns bitmaps, drawable resources and views into stored images. It draws rounded corners,
 * encodes JPEG or PNG under size limits, downsamples, and writes to files or the media store. The
 * size-limited methods loop: they encode into a byte buffer, compare its length with the limit,
 * then lower the quality, sample size or scale and encode again. The file writers delete any
 * existing file, create a new one and write the encoded bytes. They report by return value,
 * listener or toast. No static state is kept, so each method stands alone.
 */
package com.branetix.extramessage.bili.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.manager.ImageXManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 原型图片合成处理工具类
 */

public class ImageUtil {

    // 画出通用的圆角矩形底板
    public static Drawable createRectRoundDrawable(int color, float[] rids) {
        // rids holds x/y radius pairs, eight values for the four corners starting top-left and
        // going clockwise.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(rids); // 设置四个角的半径

        return drawable;
    }


    /**
     * 压缩图片，最终保存大小控制在指定kb之内
     *
     * @return 返回最终质量
     */
    public static int compressImage(Bitmap image, int sizeKb) {

        // Encodes once at quality 100, then retries at 90, 80 … 10 until the size fits. The Bitmap
        // is not changed; only a number comes back. That number is one step below the last quality
        // tried: if 90 fits, options has already dropped to 80. KB uses integer division, so 100.9
        // KB counts as 100.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 90;
        image.compress(Bitmap.CompressFormat.JPEG,100, baos);
        Logger.getInstance().info("压缩前大小:" + baos.toByteArray().length / 1024 + "KB");
        // The options > 0 bound stops the loop after the quality-10 encode, even if the buffer is
        // still over sizeKb.
        while (baos.toByteArray().length / 1024 > sizeKb && options > 0) { //循环判断压缩后图片是否大于指定大小,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG,options,baos);
            options -= 10;
        }

        Logger.getInstance().info("压缩后最终大小:" + baos.toByteArray().length / 1024 + "KB");
        return options;
    }

    /**
     * 压缩图片，最终保存大小控制在指定kb之内
     *
     * @return 返回最终质量
     */
    public static int compressAndSaveImage(Bitmap image, int sizeKb,String path) {

        // Uses the same quality steps and return value as compressImage. If the first encode at
        // 100 already fits, those quality-100 bytes are what get written.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 90;
        image.compress(Bitmap.CompressFormat.JPEG,100, baos);
        Logger.getInstance().info("压缩前大小:" + baos.toByteArray().length / 1024 + "KB");
        while (baos.toByteArray().length / 1024 > sizeKb && options > 0) { //循环判断压缩后图片是否大于指定大小,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG,options,baos);
            options -= 10;
        }

       // The bytes from the loop above are written, so the saved file matches the final quality.
       FileUtil.writeToFile(path, baos.toByteArray());

        Logger.getInstance().info("压缩后最终大小:" + baos.toByteArray().length / 1024 + "KB");
        return options;
    }


    /**
     * Lowers quality in steps of 5 from 100, down to 5 at the lowest: at 10, 10 - 5 > 0 allows one
     * more step, and at 5 it stops. Returns false for a null bitmap or a failed write.
     */
    public static boolean compressBmpToFile(Bitmap bmp, File file,int maxKB) {
        boolean ret = true;
        if (bmp == null) {
            return false;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while ((baos.toByteArray().length / 1024) > maxKB && (options - 5 > 0)) {
            baos.reset();
            options -= 5;
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        try {
            FileOutputStream fileOuputStream = new FileOutputStream(file);
            fileOuputStream.write(baos.toByteArray());
            fileOuputStream.flush();
            fileOuputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } catch (OutOfMemoryError e) {
            Intent resetFragment = new Intent();
            resetFragment.setAction("clearFragment");
            EXmsgApp.getInstance().sendBroadcast(resetFragment);
            System.gc();
            ret =  false;
        }
        return ret;
    }

    /**
     * Draws an opaque rounded rectangle as a mask, then draws the source with SRC_IN. Pixels are
     * kept only inside the mask, so the corners become transparent. A null bitmap is returned as
     * is.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {

        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            Rect re1 = new Rect(0, 0, w, h);
            RectF re2 = new RectF(re1);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            // Only the full alpha of this colour matters; SRC_IN replaces it with the source
            // pixels.
            paint.setColor(0xff424242);

            canvas.drawRoundRect(re2, pixels, pixels, paint);
            // The mode is set after the mask is drawn and before the source. In the other order,
            // the mask itself would be drawn with SRC_IN.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, re1, re1, paint);

            return bmp;
        } else {
            return bitmap;
        }
    }


    /**
     * 转换成符合微信支持的用于分享的Bitmap
     */
    public static Bitmap compressBitmapMemorySizeFromByteArray(Bitmap bitmap) {
        // The bounds-only decode reads just the dimensions, and they are not used later. Decoding
        // starts at half size, and each pass doubles inSampleSize until the re-encoded size is 30
        // KB or less. For example, 1080x1920 becomes 540x960, then 270x480, and so on.
        byte[] data = WechatUtil.bmpToByteArray(bitmap,true);
        //压缩
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        opts.inSampleSize = 2;
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        while ((WechatUtil.bmpToByteArray(bitmap,false).length / 1024) > 30) {
            opts.inJustDecodeBounds = false;
            opts.inSampleSize *= 2;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }
        return bitmap;

    }

    /**
     * Returns a scaled bitmap whose JPEG encoding at quality 95 or 100 fits targetKb. The buffer
     * only measures size. The bitmap passed in comes back unchanged when it already fits.
     */
    public static Bitmap compressImageToTargetSize(Bitmap image,int targetKb) {
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        Logger.ds(">> 压缩前大小:" + baos.toByteArray().length/1024 + "KB");


        // The variable is used as a scale per side, not a JPEG quality. Encoded size grows roughly
        // with pixel count, which is the square of the scale. For example, 400 KB against a 100 KB
        // target gives sqrt(0.25) = 0.5, halving each side.
        float quality = (float) Math.sqrt((float) (targetKb * 1024) / baos.toByteArray().length);//缩小的比例
        if (quality > 1) {
            // 表示小于不需要压缩;
            return image;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(quality, quality);

        Bitmap tmpbm =
                Bitmap.createBitmap(image, 0, 0, image.getWidth(),image.getHeight(),  matrix, true);
        baos.reset();
        int currentI = 100;
        tmpbm.compress(Bitmap.CompressFormat.JPEG, currentI, baos);
        //用以计算执行次数
        int onNum = 1;
        // This compares raw bytes with targetKb * 1024, so nothing is rounded down to whole KB as
        // in the other methods. Each pass shrinks the sides by 5% and encodes at 95.
        while (baos.toByteArray().length > targetKb*1024) {
            Log.i("compress", "执行第" + onNum + "次压缩，此时大小为:" + baos.toByteArray().length/1024 + "KB");
            //此处控制单次压缩比
            matrix.setScale(0.95f, 0.95f);
            tmpbm = Bitmap.createBitmap(tmpbm, 0, 0, tmpbm.getWidth(), tmpbm.getHeight(), matrix, true);
            baos.reset();
            tmpbm.compress(Bitmap.CompressFormat.JPEG, 100 - 5, baos);//此处压缩100-5个点
            Log.i("compress", "完成第" + onNum + "次压缩，此时大小为:" + baos.toByteArray().length/1024 + "KB");
            ++onNum;
        }
        Logger.ds("压缩后-最终大小:" + baos.toByteArray().length / 1024 + "KB");

        return  tmpbm;

    }

    // 保存图片
    public static void savePic(final Context context, Bitmap bmp, String name) {
        // With no SD card it shows a toast and returns. A null bmp does nothing and shows no
        // message.
        if (!EXmsgApp.getInstance().isSdCardMounted()) {
            ToastUtil.showToastShort(R.string.toast_insert_sd_card);
            return;
        }
        if (bmp != null) {
            // insertImage returns the new content URI as a string, or null on failure; null leads
            // to the failure toast.
            String s = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp,  name,"xx");
            if (s != null) {
                // 保存成功，开发通知刷新图库的逻辑
                final String uriString = s;
                WeakHandler handler = new WeakHandler();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // This asks the media scanner to index the new URI. Below KitKat it also
                        // broadcasts MEDIA_MOUNTED for the pictures directory to refresh the
                        // gallery.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.parse(uriString));
                        context.sendBroadcast(intent);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                                    + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))));
                        }
                        ToastUtil.showToastShort(R.string.toast_save_success);
                    }
                });
            }
            else {
                ToastUtil.showToastShort(R.string.toast_save_failed);
            }
        }
    }

    /**
     * Always writes JPEG at quality 100, whatever the file extension. Returns false only on
     * IOException; other exceptions reach the caller.
     */
    public static boolean saveBitmap(String filepath,Bitmap bitmap) {
        File file ;
        FileOutputStream fos ;
        try {
            file = new File(filepath);
            if (!file.getParentFile().exists()) {
                file.mkdirs();
            }

            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            return true;
        } catch (IOException ex) {
            Logger.getInstance().error(ex);
        }

        return false;
    }

    /**
     * The watermark is added by BitmapUtil before writing. The parent directory must already
     * exist, since none is created here.
     */
    public static boolean saveBitmapWithWaterMark(String filepath, Bitmap bitmap,int markRes) {
        File file ;
        FileOutputStream fos ;
        try {
            //添加水印
            bitmap = BitmapUtil.addImageWaterMark(bitmap,markRes, 255,85 );

            file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();

            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (IOException ex) {
            Logger.getInstance().error(ex);
        }

        return false;
    }

    /**
     * Writes the bytes unchanged. An IOException is logged and an OutOfMemoryError is swallowed,
     * and both return false.
     */
    public static boolean saveByteImage(String filepath,byte[] bytes) {
        File file ;
        FileOutputStream fos;
        try {
            file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();

            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.close();
            return true;
        } catch (IOException ex) {
            Logger.getInstance().error(ex);
        }
        catch (OutOfMemoryError e) {

        }
        return false;
    }



    /**
     * The suffix check is case-sensitive, so "photo.JPG" gives false. A null filename throws
     * NullPointerException.
     */
    public static boolean isImage(String filename){

        if (filename.endsWith(".jpg")) {
            return true;
        }
        else if (filename.endsWith(".jpeg")) {
            return true;
        }
        else if (filename.endsWith(".png")) {
            return true;
        }
        return false;
    }


    // 按长宽比缩放图片
    public static Bitmap ScaleBitmap(Bitmap origin, int ivWidth, int ivHeight, boolean isAdaptive) {
        // Landscape and square images (ratio ≥ 1) are fitted by width, portrait ones by height,
        // and only ever scaled down. For example, 2000x1000 into width 500 gives ratio 2 and a
        // 500x250 result, a scale of 0.25 on both axes.
        int width = origin.getWidth();
        int height = origin.getHeight();
        float fWidth=0,fHeight=0;
        float ratio = (float) width / ((float) height);
        boolean scaleFlag = false;
        if (isAdaptive) {
            //如果设置了自适应要求，则以view的宽度适应高度
            ivHeight = (int) (ivWidth/ratio);
        }
        if (ratio >= 1) {
            if(width>ivWidth){
                fWidth= ivWidth;
                fHeight= fWidth / ratio;
                scaleFlag = true;
            }else{
                fWidth=width;
                fHeight=height;
                scaleFlag = false;
            }
        } else {
            if(height>ivHeight){
                fHeight= ivHeight;
                fWidth= fHeight * ratio;
                scaleFlag = true;
            }else{
                fWidth=width;
                fHeight=height;
                scaleFlag = false;
            }
        }

        if (scaleFlag) {
            Matrix matrix = new Matrix();
            matrix.postScale((float) fWidth / ((float) width), (float) fHeight / ((float) height));
            Bitmap result = Bitmap.createBitmap(origin, 0, 0, (int) width, (int) height, matrix, true);
            // The origin is recycled only when a new bitmap is made, so callers must not use it
            // after a scaled result. An unscaled call returns the same object.
            origin.recycle();
            return result;
        } else {
            return origin;
        }
    }


    /**
     * Callbacks for saveDrawablePic and saveDrawablePicWithWaterMark. They run on the calling
     * thread after the file is written or an IOException occurs.
     */
    public interface SavePictureListener {
        public void onError();
        public void onCompelete(String path);
    }

    /**
     * Adds ".png" if missing, prefers ImageXManager's cached file over decoding the resource, and
     * writes PNG. The listener may be null.
     */
    public static void saveDrawablePic(@NonNull String path,@NonNull String name,int res,SavePictureListener listener) {
        try {

            String _name ;
            if (!name.endsWith(".png")) {
                _name = name + ".png";
            } else {
                _name = name;
            }

            File lcfile = ImageXManager.getCachedFile(EXmsgApp.getContext(),res);
            Bitmap bitmap ;
            if (lcfile.exists()) {
                bitmap = BitmapFactory.decodeFile(lcfile.getAbsolutePath());
            }
            else {
                //加载系统的资源
                bitmap = BitmapFactory.decodeResource(EXmsgApp.getContext().getResources(), res);
            }

            File file =new File(path,_name);
            if (!file.getParentFile().exists()) {
                file.mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            FileOutputStream fos =new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            if (listener != null) {
                listener.onCompelete(file.getAbsolutePath());
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onError();
            }
            Logger.getInstance().error(e);

        }
    }

    /**
     * Same flow as saveDrawablePic, plus the watermark drawable added through BitmapUtil. Here the
     * parent directory must already exist.
     */
    public static void saveDrawablePicWithWaterMark(@NonNull String path,@NonNull String name,int res,SavePictureListener listener) {
        try {

            Bitmap bitmap ;
            String _name ;
            if (!name.endsWith(".png")) {
                _name = name + ".png";
            } else {
                _name = name;
            }

            File lcfile = ImageXManager.getCachedFile(EXmsgApp.getContext(),res);
            if (lcfile.exists()) {
                bitmap = BitmapFactory.decodeFile(lcfile.getAbsolutePath());
            }
            else {
                //加载系统的资源
                bitmap = BitmapFactory.decodeResource(EXmsgApp.getContext().getResources(), res);
            }
            bitmap = BitmapUtil.addImageWaterMark(bitmap,R.drawable.watermark, 255,85 );

            File file =new File(path,_name);
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            FileOutputStream fos =new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            if (listener != null) {
                listener.onCompelete(file.getAbsolutePath());
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onError();
            }
            Logger.getInstance().error(e);

        }
    }

   // 保存view为图片
    public static boolean viewSaveToImage(View view,File imagePath) {

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);

        // 把一个View转换成图片
        Bitmap cachebmp =  loadBitmapFromView(view);
        // 处理圆角
        cachebmp = Bitmap.createBitmap(getRoundedCornerBitmap(cachebmp, 30.0f));
        FileOutputStream fos;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断是否可以对SDcard进行操作
                // 创建一个文件对象，用来存放生成是图片
                if (!imagePath.getParentFile().exists()) {
                    imagePath.getParentFile().mkdirs();
                }

                fos = new FileOutputStream(imagePath);
                // 将位图的压缩版本写入指定的输出流。
                cachebmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } else {
                // Throwing here sends the unmounted case through the same catch as write errors,
                // so both return false.
                throw new Exception("创建文件失败!");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            view.destroyDrawingCache();
            return false;
        }

    }

    // 加载view上的图片
    private static Bitmap loadBitmapFromView(View view) {
        // The view must have a nonzero laid-out size, because createBitmap rejects a width or
        // height of 0.
        int w = view.getWidth();
        int h = view.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        // The black fill shows wherever the view itself is transparent.
        c.drawColor(Color.BLACK);

        // 如果不设置canvas画布颜色，则生成透明
        view.layout(0, 0, w, h);
        view.draw(c);

        return bmp;
    }

    // 给照片增加水印
    private static Bitmap createWatermarkBitmap(Bitmap src, String watermark) {
        // Copies src into a new ARGB_8888 bitmap of the same size, then draws red 16 px text whose
        // baseline starts at the centre.
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        Paint paint = new Paint();
        paint.setColor(Color.RED);// 水印颜色
        paint.setTextSize(16);// 水印字号
        paint.setAntiAlias(true);// 抗锯齿
        cv.drawBitmap(src,0,0,paint);
        int x = w / 2;
        int y = h / 2;
        cv.drawText(watermark, x, y, paint);// 绘制文字

        cv.save(Canvas.ALL_SAVE_FLAG);// 保存
        cv.restore();// 恢复
        return newb;
    }

    /**
     * 获取圆角位图的方法
     *
     * @param bitmap 需要转化成圆角的位图
     * @return 处理后的圆角位图
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // Does the same masking as getRoundedCornerBitmap(bitmap, pixels) with a fixed 10 px
        // radius; null input gives null.
        if (bitmap != null) {

            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = 10;
            // 处理锯齿
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);

            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        }
        else {
            return null;
        }

    }
}
