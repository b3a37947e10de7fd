/*
 * Shows one story image full size in a zoomable PhotoView and lets the user save it with a
 * watermark or share it. onCreate reads the image id and name from the intent, derives photoName,
 * loads the "_h" resource for display, sizes the image view from the screen height and publishes
 * an ImageSaveCallback in the static callback field. The download button and the callback both
 * call saveImage; the callback asks for the storage permission first and saves silently. onDestroy
 * withdraws the callback only if it is still this instance's.
 */
package com.branetix.extramessage.bili.module.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.helper.PermissionHelper;
import com.branetix.extramessage.bili.helper.SharePresenter;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.manager.ImageXManager;
import com.branetix.extramessage.bili.util.ImageUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.UIHelper;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class ImageCardActivity extends AppCompatActivity {

    @BindView(R.id.iv_image_big)
    PhotoView ivImageBig;
    @BindView(R.id.rl_card_bottom)
    RelativeLayout rlCardBottom;
    @BindView(R.id.frame_exit)
    FrameLayout frameExit;

    private SharePresenter shareHelper;
    /**
     * Names the saved and shared file, while photoName selects the drawable resource.
     */
    private String imageName;
    private String photoName;
    /**
     * Read from the intent (default 0) and only logged.
     */
    private int imageId;
    private ImageSaveCallback saveCallback;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_image);
        ButterKnife.bind(this);
        
        shareHelper = new SharePresenter(this);
        imageId = getIntent().getIntExtra("imageID", 0);
        imageName = getIntent().getStringExtra("imageName");
        photoName = GameManager.INSTANCE.cleanPhotoName(imageName);
        Logger.ds(">> 卡片保存: " + imageName + "\t转\t" + photoName + " 图片\t\t对应id: " + imageId);
        // The displayed image uses the cleaned photoName with the "_h" suffix. Saving uses the
        // same resource and names the file with imageName as given.
        GlideImageLoader.getInstance().displayFileImage(ImageXManager.getResourceId(photoName, "_h"), ivImageBig);

        // The Handler is created on the main thread and posts to it, so the bottom bar appears 100
        // ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rlCardBottom.setVisibility(View.VISIBLE);
            }
        }, 100);

        // 剧情图片适配
        int screenHeightPix = UIHelper.getScreenHeightPix(this);
        ViewGroup.LayoutParams layoutParams = ivImageBig.getLayoutParams();
        // For example, a 1920-pixel screen gives (int)(1920 × 0.7142857142857143) = 1371 pixels;
        // the cast truncates.
        layoutParams.height = (int) (screenHeightPix * 0.7142857142857143);

        // Setting the params again requests a new layout with this height.
        ivImageBig.setLayoutParams(layoutParams);

        saveCallback = new ImageSaveCallback() {
            @Override
            public void save() {
                // The image is saved once the storage permission is granted.
                PermissionHelper.requestPermission(ImageCardActivity.this, 8, new PermissionHelper.PermissionGrantedListener() {
                    @Override
                    public void onPermissionGranted(int requestId) {
                        switch (requestId) {
                            case 8:
                                Logger.ds("存储权限授权");
                                // silent suppresses only the success toast; errors still show a
                                // toast and the media scan still runs.
                                saveImage(imageName, true);
                                break;
                        }
                    }
                });
            }

            @Override
            public File getFile() {
                // Same path the share button builds from getSavePicPath and imageName; keep the
                // two in step.
                return new File(EXmsgApp.getInstance().getSavePicPath() + imageName + ".png");
            }
        };
        setCallback(saveCallback);
    }

    @Override
    protected void onDestroy() {
        // Clears only its own callback, so a newer instance's callback survives this older
        // instance's destroy.
        if (callback == saveCallback) {
            setCallback(null);
        }
        super.onDestroy();
    }

    /**
     * 公共保存图片方法
     *
     * @param silent    为true时不弹出提示
     */
    private void saveImage(String imageName, final boolean silent) {
        // Returns with no toast and no save unless StringUtil.noEmpty accepts the name.
        if (!StringUtil.noEmpty(imageName)) {
            return;
        }
        // The file name comes from the imageName parameter, while the resource always comes from
        // the photoName field.
        ImageUtil.saveDrawablePicWithWaterMark(EXmsgApp.getInstance().getSavePicPath(), imageName,ImageXManager.getResourceId(photoName, "_h"), new ImageUtil.SavePictureListener() {
            @Override
            public void onCompelete(String filePath) {
                if (!silent) {
                    showSaveSuccess(filePath);
                }
                // Every successful save is announced to the media scanner.
                scanMediaFile(filePath);
            }

            @Override
            public void onError() {
                // Shown whatever silent is.
                ToastUtil.showToastShort(R.string.toast_save_failed);
            }
        });
    }

    @OnClick({R.id.frame_exit, R.id.rl_card_download, R.id.rl_card_share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.frame_exit:
                finish();
                break;
            case R.id.rl_card_download:
                // Not silent, so the saved path is shown; this path requests no permission.
                saveImage(imageName, false);
                break;
            case R.id.rl_card_share:
                // 分享图片
                String imagePath = EXmsgApp.getInstance().getSavePicPath() + imageName + ".png";
                // Passes the path only; this branch does not write the file.
                shareHelper.shareImage(imagePath);
                break;
        }
    }

    /**
     * 通知系统扫描文件
     */
    public void scanMediaFile(String imagePath) {
        try {
            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            // A null path makes new File throw NullPointerException, which is caught and logged
            // below.
            localIntent.setData(Uri.fromFile(new File(imagePath)));
            sendBroadcast(localIntent);
        } catch (NullPointerException e) {
            Logger.getInstance().error("==w", e);
        } catch (OutOfMemoryError e) {
            Logger.getInstance().error("==w", e);
        }
    }

    /**
     * 提示保存成功
     */
    private void showSaveSuccess(final String filePath) {
        // Inserts the saved file path into the formatted string resource.
        String message = StringUtil.getResourceStringAndFormat(R.string.dialog_save_success_to, filePath);
        ToastUtil.showToastShort(message);
    }

    /**
     * Static, overwritten by each new instance and cleared when that instance is destroyed.
     */
    public static ImageSaveCallback callback;

    /**
     * Plain assignment; passing null clears it.
     */
    public static void setCallback(ImageSaveCallback callback) {
        ImageCardActivity.callback = callback;
    }

    /**
     * save() writes the image, and getFile() returns where it is written.
     */
    public interface ImageSaveCallback {

        void save();

        File getFile();
    }
}
