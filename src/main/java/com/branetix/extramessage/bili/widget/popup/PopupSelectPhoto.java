package com.branetix.extramessage.bili.widget.popup;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.util.PhotoUtil;

import razerdp.basepopup.BasePopupWindow;

/**
 * Offers camera or album as the photo source.
 */
public class PopupSelectPhoto extends BasePopupWindow implements View.OnClickListener {

    private TextView takePhotoView, selectPhotoView;

    public PopupSelectPhoto(Activity context) {
        super(context);
        takePhotoView = (TextView) findViewById(R.id.take_photo);
        selectPhotoView = (TextView) findViewById(R.id.select_photo);

        // Only the two source options get this listener. tv_cancel, returned from getClickToDismissView(), gets none.
        setViewClickListener(this, new View[]{takePhotoView, selectPhotoView});
    }

    @Override
    protected Animation initShowAnimation() {

        // Mirrors initExitAnimation(): one call passes 800 then 0, the other 0 then 800, both with 400 last.
        return getTranslateAnimation(800, 0, 400);
    }

    @Override
    protected Animation initExitAnimation() {
        return getTranslateAnimation(0, 800, 400);
    }

    @Override
    public View getClickToDismissView() {
        return findViewById(R.id.tv_cancel);
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_select_photo);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_content);
    }


    /**
     * Each option hands getContext() to PhotoUtil first and only then calls dismissWithOutAnima().
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo: {
                PhotoUtil.fromCamera(getContext());
                dismissWithOutAnima();
                break;
            }

            case R.id.select_photo: {
                PhotoUtil.fromAlbum(getContext());
                dismissWithOutAnima();
                break;
            }
        }
    }
}
