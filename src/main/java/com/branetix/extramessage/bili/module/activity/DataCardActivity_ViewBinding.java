/*
 * Connects DataCardActivity's view fields to the inflated layout and sends clicks on the download,
 * share and fullscreen views to onViewClicked. The constructor looks up each view by id and
 * assigns it to the activity, and keeps the three clickable views so unbind can detach their
 * listeners. unbind nulls every field the constructor set and works only once; a second call
 * throws. If a required id is missing from the layout, the lookup fails with an exception that
 * names the field.
 */
package com.branetix.extramessage.bili.module.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.widget.RoundedImageView;

public class DataCardActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which is how unbind detects a second call.
     */
    private DataCardActivity target;

    /**
     * These three are held only so unbind can remove their click listeners.
     */
    private View downloadView;
    private View shareView;
    private View fullscreenView;

    @UiThread
    public DataCardActivity_ViewBinding(final DataCardActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws IllegalStateException with this description if the id is
        // absent, and casts the view to the given class.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvMark = Utils.findRequiredViewAsType(source, R.id.tv_mark, "field 'tvMark'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.tv_dic_content, "field 'content'", TextView.class);
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
        target.rlCardHead = Utils.findRequiredViewAsType(source, R.id.rl_card_head, "field 'rlCardHead'", RelativeLayout.class);
        // viewLineCard is a plain View, so no cast is needed.
        target.viewLineCard = Utils.findRequiredView(source, R.id.view_line_card, "field 'viewLineCard'");
        target.tvDicFrom = Utils.findRequiredViewAsType(source, R.id.tv_dic_from, "field 'tvDicFrom'", TextView.class);
        target.ivCardQrcode = Utils.findRequiredViewAsType(source, R.id.iv_card_qrcode, "field 'ivCardQrcode'", ImageView.class);
        target.ivCardWatermark = Utils.findRequiredViewAsType(source, R.id.iv_card_watermark, "field 'ivCardWatermark'", ImageView.class);
        target.tvCardChapter = Utils.findRequiredViewAsType(source, R.id.tv_card_chapter, "field 'tvCardChapter'", TextView.class);
        target.rlCardMark = Utils.findRequiredViewAsType(source, R.id.rl_card_mark, "field 'rlCardMark'", RelativeLayout.class);
        target.rlCardComment = Utils.findRequiredViewAsType(source, R.id.rl_card_comment, "field 'rlCardComment'", RelativeLayout.class);
        target.rlCardMain = Utils.findRequiredViewAsType(source, R.id.rl_card_main, "field 'rlCardMain'", RelativeLayout.class);
        target.rlCardFull = Utils.findRequiredViewAsType(source, R.id.rl_card_full, "field 'rlCardFull'", RelativeLayout.class);
        target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'tvDownload'", ImageView.class);
        // Looked up as a plain View first, so the same object can fill the field and take the
        // click listener. The description names both uses for the error message.
        view = Utils.findRequiredView(source, R.id.rl_card_download, "field 'rlCardDownload' and method 'onViewClicked'");
        target.rlCardDownload = Utils.castView(view, R.id.rl_card_download, "field 'rlCardDownload'", RelativeLayout.class);
        downloadView = view;
        // A debounced listener ignores clicks that arrive in quick succession, so a double tap
        // runs onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed through so onViewClicked can switch on its id.
                target.onViewClicked(p0);
            }
        });
        target.tvShare = Utils.findRequiredViewAsType(source, R.id.tv_share, "field 'tvShare'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.rl_card_share, "field 'rlCardShare' and method 'onViewClicked'");
        target.rlCardShare = Utils.castView(view, R.id.rl_card_share, "field 'rlCardShare'", RelativeLayout.class);
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.rlCardBottom = Utils.findRequiredViewAsType(source, R.id.rl_card_bottom, "field 'rlCardBottom'", RelativeLayout.class);
        target.rlCardShow = Utils.findRequiredViewAsType(source, R.id.rl_card_show, "field 'rlCardShow'", RelativeLayout.class);
        target.rlCardRealHeight = Utils.findRequiredViewAsType(source, R.id.rl_card_real_height, "field 'rlCardRealHeight'", RelativeLayout.class);
        // Same pattern as download: one lookup serves both the rlFullScreen field and the
        // listener.
        view = Utils.findRequiredView(source, R.id.rl_fullscreen, "field 'rlFullScreen' and method 'onViewClicked'");
        target.rlFullScreen = Utils.castView(view, R.id.rl_fullscreen, "field 'rlFullScreen'", RelativeLayout.class);
        fullscreenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.rivCardBg = Utils.findRequiredViewAsType(source, R.id.riv_card_bg, "field 'rivCardBg'", RoundedImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copies to a local and clears the field first, so any later unbind sees null and throws.
        DataCardActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clears every field set in the constructor, so the activity no longer holds the views.
        target.tvTitle = null;
        target.tvMark = null;
        target.content = null;
        target.ivIcon = null;
        target.rlCardHead = null;
        target.viewLineCard = null;
        target.tvDicFrom = null;
        target.ivCardQrcode = null;
        target.ivCardWatermark = null;
        target.tvCardChapter = null;
        target.rlCardMark = null;
        target.rlCardComment = null;
        target.rlCardMain = null;
        target.rlCardFull = null;
        target.tvDownload = null;
        target.rlCardDownload = null;
        target.tvShare = null;
        target.rlCardShare = null;
        target.rlCardBottom = null;
        target.rlCardShow = null;
        target.rlCardRealHeight = null;
        target.rlFullScreen = null;
        target.rivCardBg = null;

        // Removing the listeners drops the views' references to the target held by the anonymous
        // listeners.
        downloadView.setOnClickListener(null);
        downloadView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        fullscreenView.setOnClickListener(null);
        fullscreenView = null;
    }
}
