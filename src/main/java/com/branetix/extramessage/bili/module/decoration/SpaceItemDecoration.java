/*
 * Gives every RecyclerView item the same pixel spacing on all four sides. Neighbouring items
 * therefore end up separated by twice the value; for example, 8 gives a 16-pixel gap.
 */
package com.branetix.extramessage.bili.module.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left    = spacing;
        outRect.right   = spacing;
        outRect.bottom  = spacing;
        outRect.top     = spacing;
    }
}
