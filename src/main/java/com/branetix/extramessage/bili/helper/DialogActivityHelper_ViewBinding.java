/*
 * Wires DialogActivityHelper's view fields and clicks to a layout. The constructor looks up each
 * view by id, stores it in the activity, and attaches debounced listeners to the cancel and update
 * views, both of which call onViewClicked. unbind reverses all of this and may run only once.
 */
package com.branetix.extramessage.bili.helper;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.branetix.extramessage.bili.R;

public class DialogActivityHelper_ViewBinding implements Unbinder {
  private DialogActivityHelper target;

  /**
   * Kept, along with updateView, so unbind can detach the click listeners after the activity's own
   * fields have been cleared.
   */
  private View cancelView;

  private View updateView;

  @UiThread
  public DialogActivityHelper_ViewBinding(DialogActivityHelper target, View view) {
    this.target = target;

    target.tvTitleVersion = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_title_version, "field 'tvTitleVersion'", TextView.class);
    target.tvContentUpdate = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_content_update, "field 'tvContentUpdate'", TextView.class);
    // findRequiredView throws when the id is absent, so the layout must contain all five bound
    // ids.
    View view2 = butterknife.internal.Utils.findRequiredView(view, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = butterknife.internal.Utils.castView(view2, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    cancelView = view2;
    // The debouncing listener drops rapid repeated taps before they reach onViewClicked.
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    View view1 = butterknife.internal.Utils.findRequiredView(view, R.id.tv_update, "field 'tvUpdate' and method 'onViewClicked'");
    target.tvUpdate = butterknife.internal.Utils.castView(view1, R.id.tv_update, "field 'tvUpdate'", TextView.class);
    updateView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlSelection = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.rl_selection, "field 'rlSelection'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DialogActivityHelper target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitleVersion = null;
    target.tvContentUpdate = null;
    target.tvCancel = null;
    target.tvUpdate = null;
    target.rlSelection = null;

    // Clearing the listeners stops the views from keeping a reference back to the activity.
    cancelView.setOnClickListener(null);
    cancelView = null;
    updateView.setOnClickListener(null);
    updateView = null;
  }
}
