/*
 * Connects ImageCardActivity's three view fields to the layout and sends clicks on the exit,
 * download and share views to onViewClicked. The download and share views are looked up only to
 * attach listeners and are not stored on the activity. All three clickable views are held here so
 * unbind can remove their listeners, and unbind works once and throws on a second call.
 */
package com.branetix.extramessage.bili.module.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branetix.extramessage.bili.R;

import uk.co.senab.photoview.PhotoView;

public class ImageCardActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which is how unbind detects a second call.
     */
    private ImageCardActivity target;

    private View exitView;
    private View downloadView;
    private View shareView;

    @UiThread
    public ImageCardActivity_ViewBinding(final ImageCardActivity target, View source) {
        this.target = target;

        View view;
        target.ivImageBig = Utils.findRequiredViewAsType(source, R.id.iv_image_big, "field 'ivImageBig'", PhotoView.class);
        target.rlCardBottom = Utils.findRequiredViewAsType(source, R.id.rl_card_bottom, "field 'rlCardBottom'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.frame_exit, "field 'frameExit' and method 'onViewClicked'");
        target.frameExit = Utils.castView(view, R.id.frame_exit, "field 'frameExit'", FrameLayout.class);
        exitView = view;
        // The debounced listener drops rapid repeat clicks before they reach onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The description names only the method because no field receives this view; a missing id
        // still throws.
        view = Utils.findRequiredView(source, R.id.rl_card_download, "method 'onViewClicked'");
        downloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_card_share, "method 'onViewClicked'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ImageCardActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so a repeated unbind throws instead of nulling the fields
        // twice.
        this.target = null;

        target.ivImageBig = null;
        target.rlCardBottom = null;
        target.frameExit = null;

        // Removing the listeners ends the views' references to the activity through the anonymous
        // listeners.
        exitView.setOnClickListener(null);
        exitView = null;
        downloadView.setOnClickListener(null);
        downloadView = null;
        shareView.setOnClickListener(null);
        shareView = null;
    }
}
