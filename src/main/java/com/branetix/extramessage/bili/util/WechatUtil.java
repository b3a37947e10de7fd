package com.branetix.extramessage.bili.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WechatUtil {

    /** The bitmap as PNG bytes for a WeChat message; recycles it when asked. */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
