/*
 * Account-link prompt with a single OK button. Each showPopupWindow sets status to 19 and resets
 * the title, tips and loading view before showing. The button dismisses the popup only when status
 * is 16. In any other status it calls the LinkAccountListener if one is set, and the popup stays
 * open.
 */
package com.branetix.extramessage.bili.widget.popup;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.widget.LoadingView;

import razerdp.basepopup.BasePopupWindow;

public class PopupLinkAccount extends BasePopupWindow implements View.OnClickListener {

    private LinkAccountViews viewHolder;
    private LinkAccountListener callback;
    /**
     * Decides what btn_ok does: showPopupWindow sets it to 19, and only the value 16 makes the
     * button dismiss.
     */
    private int status;

    protected PopupLinkAccount(Activity context) {
        super(context);
        viewHolder = new LinkAccountViews();
        viewHolder.titleText = (TextView) findViewById(R.id.title);
        viewHolder.tipsText = (TextView) findViewById(R.id.content);
        viewHolder.progressView = (LoadingView) findViewById(R.id.loading);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    public void setLinkAccountListener(LinkAccountListener listener) {
        this.callback = listener;
    }

    @Override
    protected Animation initShowAnimation() {
        return getDefaultAlphaAnimation();
    }

    @Override
    public View getClickToDismissView() {
        // Returning null gives the library no click-to-dismiss view.
        return null;
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_link_account);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_container);
    }

    @Override
    public void showPopupWindow() {
        status = 19;
        updateLinkState(true);
        super.showPopupWindow();
    }

    /**
     * Stops and hides the loading view and shows the tips view; with showTips false the tips keep
     * whatever text they already had.
     */
    private void updateLinkState(boolean showTips) {
        viewHolder.progressView.stop();
        viewHolder.progressView.setVisibility(View.GONE);
        viewHolder.titleText.setText(R.string.action_link_account_title);

        viewHolder.tipsText.setVisibility(View.VISIBLE);
        if (showTips) {
            viewHolder.tipsText.setText(R.string.action_link_account_tips);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_ok:
                if (status == 16) {
                    dismiss();
                } else {
                    if (null != callback) {
                        // With no listener set, the click does nothing in this status.
                        callback.onConfirm();
                    }
                }
                break;
        }
    }

    private static class LinkAccountViews {
        public TextView titleText;
        public TextView tipsText;
        public LoadingView progressView;
    }

    public interface LinkAccountListener {
        void onConfirm();
    }
}
