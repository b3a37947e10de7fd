package com.branetix.extramessage.bili.widget.popup;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.widget.LoadingView;

import razerdp.basepopup.BasePopupWindow;

public class PopupFeedback extends BasePopupWindow implements View.OnClickListener {

    private EditText contactInput;
    private TextView skipText;
    private TextView commitText;
    private LinearLayout contentLayout;
    private LinearLayout commitLayout;
    private LoadingView loadingView;

    public PopupFeedback(Activity context) {
        super(context);
        contactInput = (EditText) c(R.id.ed_contact);
        skipText = (TextView) c(R.id.tv_skip);
        commitText = (TextView) c(R.id.tv_commit);
        contentLayout = (LinearLayout) c(R.id.ll_content);
        commitLayout = (LinearLayout) c(R.id.ll_commit);
        loadingView = (LoadingView) c(R.id.loading);

        a(this, new View[]{skipText, commitText});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_skip:
                j();
                break;
            case R.id.tv_commit:
                j();
                break;
        }

    }

    @Override
    protected Animation a() {
        return u();
    }

    @Override
    public View b() {
        return g();
    }

    @Override
    public View c() {
        return b(R.layout.popup_feedback);
    }

    @Override
    public View d() {
        return c(R.id.popup_container);
    }
}
