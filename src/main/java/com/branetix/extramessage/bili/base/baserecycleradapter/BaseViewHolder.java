package com.branetix.extramessage.bili.base.baserecycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Row holder of a BaseRecyclerAdapter; viewType is the type the adapter created it for. */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    private boolean recycled;

    public BaseViewHolder(View itemView, int viewType) {
        super(itemView);
    }

    public abstract void onBindData(T data, int position);

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return (V) itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /** True once the adapter has recycled this holder, until it is reused. */
    public boolean isRecycled() {
        return recycled;
    }

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }
}
