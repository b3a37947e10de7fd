package com.branetix.extramessage.bili.widget.popup;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.widget.LoadingView;

import razerdp.basepopup.BasePopupWindow;

public class PopupLinkAccount extends BasePopupWindow implements View.OnClickListener {

    private LinkAccountViews viewHolder;
    private LinkAccountListener callback;
    private int status;

    protected PopupLinkAccount() {
        super(null);
    }

    @Override
    protected Animation a() {
        return u();
    }

    @Override
    public View b() {
        return null;
    }

    @Override
    public View c() {
        return b(R.layout.popup_link_account);
    }

    @Override
    public View d() {
        return c(R.id.popup_container);
    }

    @Override
    public void e() {
        status = 19;
        updateLinkState(true);
        super.e();
    }

    private void updateLinkState(boolean showTips) {
        viewHolder.progressView.stopLoading();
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
                    j();
                } else {
                    if (null != callback) {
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
