/*
 * Shows a dialog-style popup built from the popup_test_tool layout. It has a title, a content area
 * that can be swapped for a loading indicator, and two buttons whose click handlers come from the
 * caller. Text setters come in pairs: the plain form writes at once, while the async form posts
 * the write to the view so it runs later on the UI thread.
 */
package com.branetix.extramessage.bili.test;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.widget.LoadingView;

import razerdp.basepopup.BasePopupWindow;

public class TestToolPopup extends BasePopupWindow {

    CountDownTimer countDownTimer;
    private Button negativeButton;
    private Button positiveButton;
    private TextView titleView;
    private TextView contentView;
    private LoadingView loadingView;
    private ActionCallback callback;

    /**
     * Views are looked up once here, so the layout needs the btn_cancel, btn_ok, title, content
     * and loading ids; every setter reuses these fields.
     */
    protected TestToolPopup(Activity context) {
        super(context);
        negativeButton = (Button) findViewById(R.id.btn_cancel);
        positiveButton = (Button) findViewById(R.id.btn_ok);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        loadingView = (LoadingView) findViewById(R.id.loading);
    }

    @Override
    protected Animation initShowAnimation() {
        return getDefaultScaleAnimation();
    }

    /**
     * Returns null, so no view is registered to dismiss the popup on click; the controller closes
     * it through dismiss instead.
     */
    @Override
    public View getClickToDismissView() {
        return null;
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_test_tool);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_container);
    }

    public void setTitle(final CharSequence text) {
        setTitle(text, false);
    }

    /**
     * A write made with async true is applied after any synchronous write issued in the same pass,
     * so mixing the two forms can leave the posted text showing. For example, setTitle("A", true)
     * followed by setTitle("B") ends with A.
     */
    public void setTitle(final CharSequence text, boolean async) {
        if (async)
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(text);
                }
            });
        else
            titleView.setText(text);
    }

    public void setContent(final CharSequence text) {
        setContent(text, false);
    }

    public void setContent(final CharSequence text, boolean async) {
        if (async) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    contentView.setText(text);
                }
            });
        } else {
            contentView.setText(text);
        }
    }

    public void setPositiveText(final CharSequence text, boolean async) {
        if (async)
            positiveButton.post(new Runnable() {
                @Override
                public void run() {
                    positiveButton.setText(text);
                }
            });
        else
            positiveButton.setText(text);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    /**
     * Always posted, even from the UI thread, so it stays in order with the async setters. While
     * loading, the content view is GONE, so content set meanwhile only appears after
     * setLoading(false).
     */
    public void setLoading(final boolean loading) {
        getPopupWindowView().post(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    loadingView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    loadingView.start();
                } else {
                    loadingView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    loadingView.stop();
                }
            }
        });
    }

    public void show(ActionCallback callback) {
        setCallback(callback);
        countDownTimer.start();
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public interface ActionCallback {

    }
}
