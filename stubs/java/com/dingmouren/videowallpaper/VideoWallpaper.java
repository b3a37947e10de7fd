// Stand-in for the VideoWallpaper library (sets a video as the live wallpaper, a device feature not
// available here): records the video path it was given.
package com.dingmouren.videowallpaper;

import android.content.Context;

public class VideoWallpaper {
    public static String lastVideoPath;

    public void setToWallPaper(Context context, String videoPath) {
        lastVideoPath = videoPath;
    }
}
