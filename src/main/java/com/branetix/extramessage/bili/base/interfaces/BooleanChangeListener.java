package com.branetix.extramessage.bili.base.interfaces;

/** Told when a toggle's selected state changes. */
public interface BooleanChangeListener {
    void onChanged(boolean selected);
}
