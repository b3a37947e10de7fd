/*
 * Connects SettingMoreActivity's layout to its fields and click handler when ButterKnife.bind runs
 * in onCreate. The constructor looks up four views into the activity's fields and attaches a
 * debouncing listener to nine rows. Each listener forwards to onViewClicked, which switches on the
 * view id. The row views are kept so unbind can detach their listeners. unbind may run only once:
 * it clears the target first and throws on a second call, then nulls the activity fields and every
 * listener.
 */
package com.branetix.extramessage.bili.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branetix.extramessage.bili.R;

public class SettingMoreActivity_ViewBinding implements Unbinder {
    private SettingMoreActivity target;

    private View layoutLoginOutView;
    private View layoutTicketView;
    private View layoutFeedbackView;
    private View layoutDiscussView;
    private View layoutShareToFriendView;
    private View layoutAppVersionView;
    private View layoutTipsView;
    private View layoutAnimationView;
    private View layoutRestoreBuyView;


    @UiThread
    public SettingMoreActivity_ViewBinding(final SettingMoreActivity target, View source) {
        this.target = target;

        View view;
        // layout_login_out is both a field and a click target, so one lookup serves both.
        // findRequiredView throws with the given description if the id is missing from the layout.
        view = Utils.findRequiredView(source, R.id.layout_login_out, "field 'layoutLoginOut' and method 'onViewClicked'");
        target.layoutLoginOut = Utils.castView(view, R.id.layout_login_out, "field 'layoutLoginOut'", LinearLayout.class);
        layoutLoginOutView = view;
        // ButterKnife's debouncing listener swallows further clicks until it re-enables on the
        // next main-thread pass, so a quick double tap runs onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // These three labels are only written from code, so they get typed lookups and no
        // listeners.
        target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
        target.tv_channel = Utils.findRequiredViewAsType(source, R.id.tv_channel, "field 'tv_channel'", TextView.class);
        target.tv_feedback_text = Utils.findRequiredViewAsType(source, R.id.tv_feedback_text, "field 'tv_feedback_text'", TextView.class);
        // The remaining rows are click targets only; each View is kept solely so unbind can remove
        // its listener.
        view = Utils.findRequiredView(source, R.id.layout_ticket, "method 'onViewClicked'");
        layoutTicketView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_feedback, "method 'onViewClicked'");
        layoutFeedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_discuss, "method 'onViewClicked'");
        layoutDiscussView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_share_to_friend, "method 'onViewClicked'");
        layoutShareToFriendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_app_version, "method 'onViewClicked'");
        layoutAppVersionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_tips, "method 'onViewClicked'");
        layoutTipsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_animation, "method 'onViewClicked'");
        layoutAnimationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_restore_buy, "method 'onViewClicked'");
        layoutRestoreBuyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        SettingMoreActivity target = this.target;
        // Nulling target before the cleanup makes a repeated unbind fail here, before it touches
        // the already-cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutLoginOut = null;
        target.tvAppVersion = null;
        target.tv_channel = null;
        target.tv_feedback_text = null;

        // Removing each listener drops the anonymous listener's reference to the activity.
        layoutLoginOutView.setOnClickListener(null);
        layoutLoginOutView = null;
        layoutTicketView.setOnClickListener(null);
        layoutTicketView = null;
        layoutFeedbackView.setOnClickListener(null);
        layoutFeedbackView = null;
        layoutDiscussView.setOnClickListener(null);
        layoutDiscussView = null;
        layoutShareToFriendView.setOnClickListener(null);
        layoutShareToFriendView = null;
        layoutAppVersionView.setOnClickListener(null);
        layoutAppVersionView = null;
        layoutTipsView.setOnClickListener(null);
        layoutTipsView = null;
        layoutAnimationView.setOnClickListener(null);
        layoutAnimationView = null;
        layoutRestoreBuyView.setOnClickListener(null);
        layoutRestoreBuyView = null;

    }
}
