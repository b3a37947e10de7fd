/*
 * Binds one moment row: its text, a picture resolved from the model's photo id, and the default
 * avatar. The holder listens to the picture load so it can size the picture view from the bitmap's
 * aspect ratio. It keeps the bound model so that a tap on the picture opens the video card screen
 * for that photo id.
 */
package com.branetix.extramessage.bili.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseViewHolder;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.manager.ImageXManager;
import com.branetix.extramessage.bili.newmodel.timeline.TLPhotoTextModel;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MyUtil;
import com.branetix.extramessage.bili.util.UIHelper;

import java.io.File;

public class MomentItemHolder extends BaseViewHolder implements View.OnClickListener, RequestListener<File, Bitmap> {
    private Context context;
    private TextView contentText;
    private ImageView pictureView;
    private ImageView avatarView;
    /**
     * Last bound model. onClick reads it, so bindContent must set it before the click listener can
     * fire.
     */
    private TLPhotoTextModel model;

    @Override
    public void onBindData(Object data, int position) {
        bindContent((TLPhotoTextModel) data, position);
    }

    public MomentItemHolder(View view, int viewType) {
        super(view, viewType);
        this.context = view.getContext();
        contentText = view.findViewById(R.id.tv_content);
        pictureView = view.findViewById(R.id.iv_picture);
        avatarView = view.findViewById(R.id.iv_avatar);
    }

    public void bindContent(TLPhotoTextModel model, int position) {
        this.model = model;
        Logger.d("onBindData: 内容: " + this.model.getContent() + "\t\t\t\t图片id: "
                + this.model.getPhotoid());
        // Cleans the photo id through GameManager, then uses ImageXManager to look up a resource
        // by that name with the "_h" suffix.
        int momentRes = ImageXManager.getResourceId(GameManager.INSTANCE.cleanPhotoName(this.model.getPhotoid()), "_h");
        contentText.setText(this.model.getContent());
        // This holder is the load listener, so onResourceReady sizes pictureView once the bitmap
        // is decoded.
        GlideImageLoader.getInstance().displayFileImageWithListener(momentRes, pictureView, this);
        GlideImageLoader.getInstance().displayFileImage(AppConfig.defaultAvatarRes, avatarView);
        pictureView.setOnClickListener(this);
    }

    @Override
    public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
        // Returning false leaves failure handling to Glide.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // Width is two thirds of the screen and height keeps the bitmap's ratio. On a 1080 px
        // screen an 800x600 bitmap gives a width of 720, a ratio of 1.333 and a height of 540.
        // Returning false lets Glide still put the bitmap into the target.
        float destWidth = AppConfig.screenWidth / 3.0F * 2.0F;
        float ratio = (float) resource.getWidth() / resource.getHeight();
        float destHeight = destWidth / ratio;
        UIHelper.setViewSize(pictureView, (int) destWidth, (int) destHeight);
        return false;
    }

    @Override
    public void onClick(View view) {
        if (model != null) {
            // The VIP flag is read at click time and passed along with the photo id, and the
            // application context is used to start the activity.
            boolean vip3 = MyUtil.isVip3();
            ActivityLauncher.startToVideoCardActivity(EXmsgApp.getContext(), vip3, model.getPhotoid());
        }
    }
}
