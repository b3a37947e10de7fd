/*
 * Binds the five annotated views of HomepageActivity from the activity's view tree when
 * ButterKnife.bind(this) runs in onCreate, and unbind clears them. Each lookup throws, naming the
 * field, if its id is absent or the view has another type. A second unbind throws because target
 * is already null.
 */
package com.branetix.extramessage.bili.module;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.widget.TitleBar;

public class HomepageActivity_ViewBinding implements Unbinder {
  private HomepageActivity target;

  @UiThread
  public HomepageActivity_ViewBinding(HomepageActivity target, View source) {
    this.target = target;

    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar_view, "field 'titleBar'", TitleBar.class);
    target.llFill = Utils.findRequiredViewAsType(source, R.id.ll_fill, "field 'llFill'", LinearLayout.class);
    target.rl_account = Utils.findRequiredViewAsType(source, R.id.rl_account, "field 'rl_account'", RelativeLayout.class);
    // The id rcv_daily fills the field recyclerView, so here the id and the field name differ.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rcv_daily, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomepageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackground = null;
    target.titleBar = null;
    target.llFill = null;
    target.rl_account = null;
    target.recyclerView = null;
  }
}
