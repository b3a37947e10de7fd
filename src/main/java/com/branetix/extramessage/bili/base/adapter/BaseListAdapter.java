/*
 * Adapts a list to an AdapterView and reuses rows. getView inflates the subclass layout only when
 * no recycled view is offered, lets a new holder find its views and keeps it as the view's tag.
 * Every call then hands position, item and holder to bindItem. The list is kept by reference, not
 * copied.
 */
package com.branetix.extramessage.bili.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** List/grid adapter over data; each row view keeps its holder H as tag. */
public abstract class BaseListAdapter<T, H extends ItemHolder> extends BaseAdapter {
    protected Context context;
    protected List<T> data;

    public BaseListAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    public abstract int getLayoutId();

    public abstract H newViewHolder();

    public abstract void bindItem(int position, T item, H holder);

    @Override
    public int getCount() {
        // The count comes straight from the list, so a null list throws here.
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when items are inserted or removed.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            holder = newViewHolder();
            holder.findViews(convertView);
            convertView.setTag(holder);
        } else {
            // A reused view carries the holder set when it was inflated, so the cast holds while
            // all rows come from this method.
            holder = (H) convertView.getTag();
        }
        // Binding runs for new and reused rows alike, so bindItem must set every view it may have
        // changed for an earlier item.
        bindItem(position, getItem(position), holder);
        return convertView;
    }
}
