/*
 * Shows a popup built from the popup_loading layout whose LoadingView animation runs only while
 * the popup is open. showPopupWindow starts the animation before the window appears, and dismiss
 * stops it after the window closes. The title text can be replaced at any time through setTitle.
 */
package com.branetix.extramessage.bili.widget.popup;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.widget.LoadingView;

import razerdp.basepopup.BasePopupWindow;

public class LoadingPopup extends BasePopupWindow {
    //region Fields
    private String title = StringUtil.getResourceString(R.string.app_name);
    private TextView titleView;
    private LoadingView loadingView;
    //endregion

    public LoadingPopup(Activity context) {
        // The base constructor inflates the layout returned by onCreatePopupView, so the two
        // lookups below find their views inside popup_loading.
        super(context);

        titleView = (TextView) findViewById(R.id.title);
        loadingView = (LoadingView) findViewById(R.id.loading);
    }

    //region implements
    @Override
    protected Animation initShowAnimation() {
        return null;
    }

    @Override
    public View getClickToDismissView() {
        return null;
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_loading);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_content);
    }
    //endregion

    //region methods

    public void setTitle(String text) {
        this.title = text;
        // Both the field and the view are updated, so the stored title matches what is shown.
        titleView.setText(text);
    }

    public void showLoading() {
        loadingView.start();
    }

    public void hideLoading() {
        loadingView.stop();
    }
    //endregion

    //region override
    @Override
    public void showPopupWindow() {
        showLoading();

        super.showPopupWindow();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        hideLoading();
    }
    //endregion
}
