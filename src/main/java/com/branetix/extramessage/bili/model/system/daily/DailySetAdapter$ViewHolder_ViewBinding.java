/*
 * Connects the holder's view fields to child views of the row by resource id, and clears those
 * references again on unbind.
 */
package com.branetix.extramessage.bili.model.system.daily;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branetix.extramessage.bili.R;

public class DailySetAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled here; it is set to null by unbind.
   */
  private DailySetAdapter.ViewHolder target;

  /**
   * Each lookup finds the child by id in source and casts it to the given type. Butter Knife
   * throws an IllegalStateException quoting the field description when the view is absent or of
   * the wrong type.
   */
  @UiThread
  public DailySetAdapter$ViewHolder_ViewBinding(DailySetAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvChapterNum = Utils.findRequiredViewAsType(source, R.id.tv_chapter_num, "field 'tvChapterNum'", TextView.class);
    target.tvChapterName = Utils.findRequiredViewAsType(source, R.id.tv_chapter_name, "field 'tvChapterName'", TextView.class);
    target.tvDailyStatus = Utils.findRequiredViewAsType(source, R.id.tv_daily_status, "field 'tvDailyStatus'", TextView.class);
    target.tvChapterTime = Utils.findRequiredViewAsType(source, R.id.tv_chapter_time, "field 'tvChapterTime'", TextView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    target.rlMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rlMain'", RelativeLayout.class);
    target.rlDailySet = Utils.findRequiredViewAsType(source, R.id.rl_daily_set, "field 'rlDailySet'", RelativeLayout.class);
  }

  /**
   * Works once per binding: the target reference is cleared before the fields, so a second call
   * finds it null and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    DailySetAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.tvChapterNum = null;
    target.tvChapterName = null;
    target.tvDailyStatus = null;
    target.tvChapterTime = null;
    target.ivArrow = null;
    target.rlMain = null;
    target.rlDailySet = null;
  }
}
