package com.branetix.extramessage.bili.base.baserecycleradapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list that it shares with its owner (not a copy). Subclasses map an
 * item to a view type, a view type to a layout (0 or less: no layout, getViewHolder gets a null view
 * and gives the holder a view of its own) and to a holder.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context context;
    protected List<T> dataList;
    private OnItemClickListener<T> itemClickListener;

    public BaseRecyclerAdapter(@NonNull Context context, @NonNull List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    protected abstract int getViewType(int position, @NonNull T item);

    protected abstract int getLayoutResId(int viewType);

    protected abstract BaseViewHolder getViewHolder(View view, int viewType);

    @Override
    public int getItemViewType(int position) {
        return getViewType(position, dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutResId = getLayoutResId(viewType);
        View view = layoutResId > 0 ? LayoutInflater.from(context).inflate(layoutResId, parent, false) : null;
        return getViewHolder(view, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        final T item = dataList.get(position);
        holder.onBindData(item, position);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, holder.getLayoutPosition(), item);
                }
            });
        }
    }

    /** Appends one item and shows it. */
    public void addData(@NonNull T data) {
        dataList.add(data);
        notifyItemInserted(dataList.size() - 1);
    }

    /** Shows the given list from now on. */
    public void updateData(List<T> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }
}
