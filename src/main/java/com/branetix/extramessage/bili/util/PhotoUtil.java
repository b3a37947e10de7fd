/*
 * Runs a chain of three activity results. fromCamera or fromAlbum opens a picker,
 * handleActivityResult turns its result into a URI for CropPhotoActivity, and the crop's result
 * reaches the PhotoCallback. Each step is started from the same activity, so that activity must
 * pass every onActivityResult call to handleActivityResult together with its callback. The three
 * request codes tell the steps apart.
 */
package com.branetix.extramessage.bili.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.photo.CropPhotoActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Picking a new avatar: camera or album, then CropPhotoActivity; the cropped image's URI goes to
 * the callback. The context passed in must be the activity that receives the results.
 */
public class PhotoUtil {

    /**
     * These codes must not clash with the host activity's own request codes, because
     * handleActivityResult acts on any result that carries one of them.
     */
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_ALBUM = 102;
    private static final int REQUEST_CROP = 103;

    public interface PhotoCallback {
        void onFinish(String path);

        void onError(String message);
    }

    public static void fromCamera(Context context) {
        ((Activity) context).startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public static void fromAlbum(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, REQUEST_ALBUM);
    }

    /** Handles this class's request codes and ignores all others. */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data, PhotoCallback callback) {
        // A cancelled step, or one with no result intent, ends the chain quietly and calls neither
        // callback method.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // Without an output file the camera returns a small bitmap, which is cropped from a
            // file in the cache folder.
            Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
            if (bitmap == null) {
                callback.onError("拍照失败");
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // The file name is fixed, so each camera capture overwrites the previous temporary
            // file.
            File file = new File(FileUtil.checkFileSeparator(EXmsgApp.getInstance().getCachePath()) + "temp_fromCamera.jpg");
            FileUtil.writeToFile(file.getPath(), out.toByteArray());
            // The crop screen gets a file URI, and its result comes back under REQUEST_CROP.
            startCrop(activity, Uri.fromFile(file));
        } else if (requestCode == REQUEST_ALBUM) {
            if (data.getData() == null) {
                callback.onError("选择图片失败");
                return;
            }
            startCrop(activity, data.getData());
        } else if (requestCode == REQUEST_CROP) {
            // The crop screen reports success under cropPhotoUri and failure under cropError. The
            // URI is checked first, so it wins when both are set, and if both are empty no
            // callback runs.
            String uri = data.getStringExtra("cropPhotoUri");
            String error = data.getStringExtra("cropError");
            if (!TextUtils.isEmpty(uri)) {
                callback.onFinish(uri);
            } else if (!TextUtils.isEmpty(error)) {
                callback.onError(error);
            }
        }
    }

    private static void startCrop(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, CropPhotoActivity.class);
        // The URI travels as a string under the photouri extra.
        intent.putExtra("photouri", uri.toString());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
