/*
 * Connects VideoCardActivity's annotated fields and its onViewClicked handler to views in a given
 * layout, then undoes this. The constructor finds each required view, casts it to the field's
 * type, and wires five views' clicks to onViewClicked through DebouncingOnClickListener. It keeps
 * those five click views so that unbind can detach their listeners and clear the activity's
 * fields. unbind may run only once.
 */
package com.branetix.extramessage.bili.module.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.yanjiabin.extendsringprogressbarlib.RingProgressBar;
import com.branetix.extramessage.bili.R;

import uk.co.senab.photoview.PhotoView;

public class VideoCardActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; set to null by unbind, which also serves as the guard against a second
   * call.
   */
  private VideoCardActivity target;

  /**
   * Kept only so unbind can remove listeners; the two card views among them have no field in the
   * activity.
   */
  private View rlBackView;
  private View frameExitView;
  private View tvSettingView;
  private View rlCardDownloadView;
  private View rlCardShareView;

  @UiThread
  public VideoCardActivity_ViewBinding(VideoCardActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type, with the quoted text naming the
    // field in the message.
    target.ivImageBig = Utils.findRequiredViewAsType(source, R.id.iv_image_big, "field 'ivImageBig'", PhotoView.class);
    target.rlCardBottom = Utils.findRequiredViewAsType(source, R.id.rl_card_bottom, "field 'rlCardBottom'", RelativeLayout.class);
    // A view that is both a field and a click target is looked up once, then cast, so the field
    // and the listener share one instance.
    view = Utils.findRequiredView(source, R.id.rl_back, "field 'rl_back' and method 'onViewClicked'");
    target.rl_back = Utils.castView(view, R.id.rl_back, "field 'rl_back'", RelativeLayout.class);
    rlBackView = view;
    // The debouncing listener ignores a click arriving before the previous one has been handled,
    // so a double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.frame_exit, "field 'frameExit' and method 'onViewClicked'");
    target.frameExit = Utils.castView(view, R.id.frame_exit, "field 'frameExit'", FrameLayout.class);
    frameExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.iv_live = Utils.findRequiredViewAsType(source, R.id.iv_live, "field 'iv_live'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_setting, "field 'tv_setting' and method 'onViewClicked'");
    target.tv_setting = Utils.castView(view, R.id.tv_setting, "field 'tv_setting'", TextView.class);
    tvSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rl_download = Utils.findRequiredViewAsType(source, R.id.rl_download, "field 'rl_download'", RelativeLayout.class);
    target.rl_share = Utils.findRequiredViewAsType(source, R.id.rl_share, "field 'rl_share'", RelativeLayout.class);
    target.rl_round_loading = Utils.findRequiredViewAsType(source, R.id.rl_round_loading, "field 'rl_round_loading'", RelativeLayout.class);
    target.progress_bar_1 = Utils.findRequiredViewAsType(source, R.id.progress_bar_1, "field 'progress_bar_1'", RingProgressBar.class);
    target.surfaceview = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'surfaceview'", SurfaceView.class);
    // Method binding only: the view gets a listener but is stored in no activity field.
    view = Utils.findRequiredView(source, R.id.rl_card_download, "method 'onViewClicked'");
    rlCardDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_card_share, "method 'onViewClicked'");
    rlCardShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoCardActivity target = this.target;
    // A second unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field set in the constructor so the activity no longer refers to these views.
    target.ivImageBig = null;
    target.rlCardBottom = null;
    target.rl_back = null;
    target.frameExit = null;
    target.iv_live = null;
    target.tv_setting = null;
    target.rl_download = null;
    target.rl_share = null;
    target.rl_round_loading = null;
    target.progress_bar_1 = null;
    target.surfaceview = null;

    // Detaches each listener so no view keeps a reference to the activity through its click
    // handler.
    rlBackView.setOnClickListener(null);
    rlBackView = null;
    frameExitView.setOnClickListener(null);
    frameExitView = null;
    tvSettingView.setOnClickListener(null);
    tvSettingView = null;
    rlCardDownloadView.setOnClickListener(null);
    rlCardDownloadView = null;
    rlCardShareView.setOnClickListener(null);
    rlCardShareView = null;
  }
}
