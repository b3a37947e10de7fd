package com.branetix.extramessage.bili.base.baserecycleradapter;

import android.view.View;

/** Click on a whole row of a BaseRecyclerAdapter. */
public interface OnItemClickListener<T> {
    void onItemClick(View view, int position, T data);
}
