/*
 * Fills the header view fields of HomepageActivity.ViewHolder from a root view, and clears them
 * again. ButterKnife.bind(this, rootView) in the ViewHolder constructor creates this class. The
 * constructor looks up each id under the source view and casts it to the field's type, and unbind
 * drops every reference.
 */
package com.branetix.extramessage.bili.module;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.widget.RoundedImageView;

public class HomepageActivity$ViewHolder_ViewBinding implements Unbinder {
  private HomepageActivity.ViewHolder target;

  @UiThread
  public HomepageActivity$ViewHolder_ViewBinding(HomepageActivity.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field from the quoted text, if the id is missing under source
    // or the view has another type. So every id below must exist in the window's decor view.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", RoundedImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvSexAge = Utils.findRequiredViewAsType(source, R.id.tv_sex_age, "field 'tvSexAge'", TextView.class);
    target.tvUserComment = Utils.findRequiredViewAsType(source, R.id.tv_user_comment, "field 'tvUserComment'", TextView.class);
    target.rlUserMain = Utils.findRequiredViewAsType(source, R.id.rl_user_main, "field 'rlUserMain'", RelativeLayout.class);
    target.tvLogin = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tvLogin'", TextView.class);
    target.ivEdit = Utils.findRequiredViewAsType(source, R.id.iv_edit, "field 'ivEdit'", ImageView.class);
    target.rl_edit = Utils.findRequiredViewAsType(source, R.id.rl_edit, "field 'rl_edit'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomepageActivity.ViewHolder target = this.target;
    // A second unbind call throws, because the first call already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvUserName = null;
    target.tvSexAge = null;
    target.tvUserComment = null;
    target.rlUserMain = null;
    target.tvLogin = null;
    target.ivEdit = null;
    target.rl_edit = null;
  }
}
