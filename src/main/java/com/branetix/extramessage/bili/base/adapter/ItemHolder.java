package com.branetix.extramessage.bili.base.adapter;

import android.view.View;

/** Views of one BaseListAdapter row, looked up once when the row is inflated. */
public interface ItemHolder {
    void findViews(View root);
}
