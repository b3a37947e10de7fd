package com.branetix.extramessage.bili.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.branetix.extramessage.bili.base.interfaces.BooleanChangeListener;

/**
 * An on/off image: a click flips the selected state (off is dimmed) and tells the listener.
 * setSelected from code does not notify.
 */
public class ToggleImageView extends ImageView {
    private BooleanChangeListener listener;

    public ToggleImageView(Context context) {
        this(context, null);
    }

    public ToggleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setSelected(false);
    }

    public void setSelectListener(BooleanChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setAlpha(selected ? 1f : 0.4f);
    }

    @Override
    public boolean performClick() {
        setSelected(!isSelected());
        if (listener != null) {
            listener.onChanged(isSelected());
        }
        return super.performClick();
    }
}
