/*
 * Shows a full-screen splash image chosen from six fixed-size drawables. After a 1200 ms delay it
 * opens the splash screen activity through ActivityLauncher and finishes itself. The pending
 * launch is posted on the image view, removed in onStop and posted again in onRestart, so it only
 * fires while the screen is started.
 */
package com.branetix.extramessage.bili.base;

import android.os.Bundle;
import android.widget.ImageView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.model.SplashImage;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class BiliBiliActivity extends BaseActivity {

    private ImageView splashView;

    /**
     * A single Runnable instance is kept so that removeCallbacks in onStop can find and cancel it.
     */
    private final Runnable launchSplashTask = new Runnable() {
        @Override
        public void run() {
            ActivityLauncher.startToSplashScreenActivity(BiliBiliActivity.this);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because this goes through BaseActivity's setContentView(int), it also looks for a title
        // bar in this layout.
        setContentView(R.layout.activity_bili_bili);
        splashView = (ImageView) findViewById(R.id.iv_screen);
        showSplashImage();

        // The splash screen is launched 1200 ms after creation (or after returning to this
        // screen), and this screen is finished so back does not return to it.
        splashView.postDelayed(launchSplashTask, 1200);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop removed the callback, so returning to the screen posts it again with a fresh 1200
        // ms delay.
        splashView.postDelayed(launchSplashTask, 1200);
    }

    @Override
    protected void onStop() {
        // Removing the callback here keeps the launch from running while the screen is stopped.
        splashView.removeCallbacks(launchSplashTask);
        super.onStop();
    }

    private void showSplashImage() {

        // Each SplashImage pairs a pixel width and height with a drawable resource, from 320x480
        // up to 1536x2048.
        List<SplashImage> splashImages = new ArrayList<>();

        SplashImage bilibili_320x480_image = new SplashImage(320, 480,
                R.drawable.bilibili_320x480);
        SplashImage bilibili_640x960_image = new SplashImage(640, 960,
                R.drawable.bilibili_640x960);
        SplashImage bilibili_640x1136_image = new SplashImage(640, 1136,
                R.drawable.bilibili_640x1136);
        SplashImage bilibili_750x1334_image = new SplashImage(750, 1334,
                R.drawable.bilibili_750x1334);
        SplashImage bilibili_1242x2208_image = new SplashImage(1242, 2208,
                R.drawable.bilibili_1242x2208);
        SplashImage bilibili_1536x2048_image = new SplashImage(1536, 2048,
                R.drawable.bilibili_1536x2048);

        splashImages.add(bilibili_320x480_image);
        splashImages.add(bilibili_640x960_image);
        splashImages.add(bilibili_640x1136_image);
        splashImages.add(bilibili_750x1334_image);
        splashImages.add(bilibili_1242x2208_image);
        splashImages.add(bilibili_1536x2048_image);

        // Shows the first element of the list returned by ToolUtil.sortImageByScreen, passing
        // R.color.black for all three color arguments.
        List<SplashImage> sortImages = ToolUtil.sortImageByScreen(splashImages);
        GlideImageLoader.getInstance().displayFileImageFull(
                sortImages.get(0).getImageResourceId(), splashView, false,
                R.color.black, R.color.black, R.color.black);
    }
}
