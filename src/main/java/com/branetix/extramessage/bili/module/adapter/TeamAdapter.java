/*
 * Supplies RecyclerView rows that all show the same static layout. Every item gets view type 0,
 * one layout resource and a TeamViewHolder whose binding is empty.
 */
package com.branetix.extramessage.bili.module.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseRecyclerAdapter;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseViewHolder;

import java.util.List;

public class TeamAdapter extends BaseRecyclerAdapter {

    public TeamAdapter(@NonNull Context context) {
        this(context, null);
    }

    public TeamAdapter(@NonNull Context context, @NonNull List allData) {
        super(context, allData);
    }

    @Override
    protected int getViewType(int i, @NonNull Object o) {
        return 0;
    }

    @Override
    protected int getLayoutResId(int i) {
        return R.layout.include_item_end;
    }

    @Override
    protected BaseViewHolder getViewHolder(View view, int i) {
        return new TeamViewHolder(view, i);
    }

    /**
     * An empty override replaces the base adapter's binding, so each row keeps its inflated layout
     * unchanged and no item data is applied.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
    }

    public class TeamViewHolder extends BaseViewHolder {

        public TeamViewHolder(View itemView, int itemType) {
            super(itemView, itemType);
        }

        @Override
        public void onBindData(Object data, int position) {

        }
    }
}
