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
        takePhotoView = (TextView) c(R.id.take_photo);
        selectPhotoView = (TextView) c(R.id.select_photo);

        // Only the two source options get this listener. tv_cancel, returned from b(), gets none.
        a(this, new View[]{takePhotoView, selectPhotoView});
    }

    @Override
    protected Animation a() {

        // Mirrors f(): one call passes 800 then 0, the other 0 then 800, both with 400 last.
        return a(800, 0, 400);
    }

    @Override
    protected Animation f() {
        return a(0, 800, 400);
    }

    @Override
    public View b() {
        return c(R.id.tv_cancel);
    }

    @Override
    public View c() {
        return b(R.layout.popup_select_photo);
    }

    @Override
    public View d() {
        return c(R.id.popup_content);
    }


    /**
     * Each option hands p() to PhotoUtil first and only then calls t().
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo: {
                PhotoUtil.fromCamera(p());
                t();
                break;
            }

            case R.id.select_photo: {
                PhotoUtil.fromAlbum(p());
                t();
                break;
            }
        }
    }
}
