/*
 * Shows one picture, named by the "photoName" intent extra, in a zoomable single-page pager and
 * lets the user save it to storage. The save button either posts a SavePicEvent at once or, until
 * the "hasShare" preference is true, first offers to share the picture through SharePresenter.
 * This same activity subscribes to SavePicEvent. Its handler sets the flag, writes a watermarked
 * copy of the "_h" drawable, then reports the path and asks the media scanner to index the file.
 * EventBus registration happens only when a name is present, and unregistration happens in
 * onDestroy.
 */
package com.branetix.extramessage.bili.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.busevents.SavePicEvent;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.helper.MaterialDialog;
import com.branetix.extramessage.bili.helper.SharePresenter;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.manager.ImageXManager;
import com.branetix.extramessage.bili.util.ImageUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.widget.HackyViewPager;
import com.branetix.extramessage.bili.widget.MaterialDesignDialogView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.senab.photoview.PhotoView;

public class ImageGalleryActivity extends BaseActivity implements
        View.OnClickListener {

    private HackyViewPager pager;
    /**
     * Picture name from the intent; it resolves the displayed drawable and is also passed to the
     * save helper.
     */
    private String photoName;

    private Button saveButton;
    private SharePresenter imageSaver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoName = getIntent().getStringExtra("photoName");
        // Without a name there is nothing to display, so the activity finishes before inflating
        // the layout or registering with EventBus.
        if (TextUtils.isEmpty(photoName)) {
            finish();
        } else {
            setContentView(R.layout.activity_image_gallery);
            initViews();

            // EventBus throws if the same subscriber registers twice, so the check keeps onCreate
            // from failing on a repeated registration.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    private void initViews() {
        showTitle("");
        setTitleBarMode(17);
        pager = (HackyViewPager) findViewById(R.id.viewPager);
        // The adapter always reports exactly one page, so the pager only provides the
        // zoom-friendly container for the single photo.
        pager.setAdapter(new ImagePagerAdapter());

        saveButton = (Button) findViewById(R.id.btn_save);

        // Used only from the share prompt below; it is created once per activity.
        imageSaver = new SharePresenter(this);

        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        boolean hasShare = false;
        switch (view.getId()) {
            case R.id.btn_save:
                // When this config flag is on, saving skips the share requirement entirely and
                // goes straight to the event handler.
                if (AppConfig.saveWithoutShare) {
                    EventBus.getDefault().post(new SavePicEvent());
                    break;
                }
                // The flag becomes true inside onEventMainThread, so after the first handled save
                // every later click posts the event directly.
                hasShare = PrefsStore.getBoolean("hasShare", false);
                // Saving is unlocked after the picture has been shared once
                if (!hasShare) {
                    // The positive button is relabelled "share" and only opens the share flow; it
                    // does not post SavePicEvent itself, so saving still needs a second click once
                    // the flag is set.
                    MaterialDialog.create(this, StringUtil.getResourceString(R.string.dialog_tips),
                            StringUtil.getResourceString(R.string.dialog_save_pic_tips), 0,
                            new MaterialDesignDialogView.DialogClickListener() {

                                @Override
                                public boolean onPositiveClick() {
                                    imageSaver.showPhoto(photoName);
                                    return true;
                                }

                                @Override
                                public boolean onNegativeClick() {
                                    return true;
                                }
                            }).setOkText(StringUtil.getResourceString(R.string.share)).showSafely();
                } else {
                    // Delivered back to onEventMainThread in this activity, which is the only
                    // place the save actually runs.
                    EventBus.getDefault().post(new SavePicEvent());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Single-page adapter whose page key is the PhotoView itself.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            PhotoView photoView = new PhotoView(ImageGalleryActivity.this);
            // Uses the same name plus "_h" lookup as the save handler, so the shown image and the
            // saved file come from one drawable.
            GlideImageLoader.getInstance().displayFileImage(ImageXManager.getResourceId(photoName, "_h"), photoView);
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the bitmap before removal drops the view's reference to the decoded image
            // when the page is destroyed.
            if (object instanceof PhotoView) {
                ((PhotoView)object).setImageBitmap(null);
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the finished activity stops receiving save
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread, which here is the
     * click handler on the UI thread.
     */
    @Subscribe
    public void onEventMainThread(SavePicEvent event) {
        if (StringUtil.noEmpty(photoName)) {
            // The flag is written before the save result is known, so even a failed save unlocks
            // direct saving on later clicks.
            PrefsStore.putBoolean("hasShare", true);
            int bgResId = ImageXManager.getResourceId(photoName, "_h");
            ImageUtil.saveDrawablePicWithWaterMark(
                    EXmsgApp.getInstance().getSavePicPath(), photoName, bgResId,
                    new ImageUtil.SavePictureListener() {
                        @Override
                        public void onCompelete(String path) {
                            // The dialog shows the returned path, and the scan then makes the new
                            // file visible to gallery apps.
                            showSaveSuccessDialog(path);
                            scanMediaFile(path);
                        }

                        @Override
                        public void onError() {
                            ToastUtil.showToastShort(R.string.toast_save_failed);
                        }
                    });
        }
    }

    private void showSaveSuccessDialog(String path) {
        MaterialDialog.create(ImageGalleryActivity.this, StringUtil.getResourceString(R.string.dialog_tips),
                StringUtil.getResourceStringAndFormat(R.string.dialog_save_success_to, path),
                1,
                new MaterialDesignDialogView.DialogClickListener() {
                    @Override
                    public boolean onPositiveClick() {
                        return true;
                    }

                    @Override
                    public boolean onNegativeClick() {
                        return true;
                    }
                }).setOkText(StringUtil.getResourceString(R.string.dialog_ok)).showSafely();
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI for the saved path. Null-pointer
     * and out-of-memory failures are logged instead of propagated, so a failed scan never
     * interrupts the success flow.
     */
    public void scanMediaFile(String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            sendBroadcast(intent);
        } catch (NullPointerException e) {
            Logger.getInstance().error("ImageGalleryActivity", e);
        } catch (OutOfMemoryError e) {
            Logger.getInstance().error("ImageGalleryActivity", e);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied in finish so that every exit, including the early finish in onCreate, uses the
        // same scale-out animation.
        overridePendingTransition(R.anim.no_translate, R.anim.scale_out_center_with_alpha);
    }
}
