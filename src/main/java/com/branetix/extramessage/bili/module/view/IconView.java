/*
 * Shows a popup built from the popup_icon layout with the default scale animation. Its click
 * handler does nothing, and no listeners are registered, so it has no behavior beyond the base
 * popup.
 */
package com.branetix.extramessage.bili.module.view;

import android.view.View;
import android.view.animation.Animation;

import com.branetix.extramessage.bili.R;

import razerdp.basepopup.BasePopupWindow;

public class IconView extends BasePopupWindow implements View.OnClickListener{
    @Override
    public void onClick(View v) {

    }

    @Override
    protected Animation initShowAnimation() {
        return getDefaultScaleAnimation();
    }

    @Override
    public View getClickToDismissView() {
        return getPopupWindowView();
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_icon);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_container);
    }


    /**
     * Passes null instead of an activity to the base class; being protected, it can only be called
     * from subclasses or this package.
     */
    protected IconView() {
        super(null);
    }


}
