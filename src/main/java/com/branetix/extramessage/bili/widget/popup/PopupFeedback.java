/*
 * Feedback sheet that PopupBuyNew opens after a successful payment. The constructor looks up its
 * views and routes the skip and commit labels to onClick, and each of them only dismisses the
 * popup.
 */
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

    /**
     * Views are looked up right after super, which has already inflated popup_feedback through
     * onCreatePopupView.
     */
    public PopupFeedback(Activity context) {
        super(context);
        contactInput = (EditText) findViewById(R.id.ed_contact);
        skipText = (TextView) findViewById(R.id.tv_skip);
        commitText = (TextView) findViewById(R.id.tv_commit);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        commitLayout = (LinearLayout) findViewById(R.id.ll_commit);
        loadingView = (LoadingView) findViewById(R.id.loading);

        // Only skip and commit get this listener; other views in the layout do not reach onClick.
        setViewClickListener(this, new View[]{skipText, commitText});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_skip:
                dismiss();
                break;
            case R.id.tv_commit:
                dismiss();
                break;
        }

    }

    @Override
    protected Animation initShowAnimation() {
        // Fades in with the library's default alpha animation, applied to popup_container as
        // returned by initAnimaView.
        return getDefaultAlphaAnimation();
    }

    @Override
    public View getClickToDismissView() {
        return getPopupWindowView();
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_feedback);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_container);
    }
}
