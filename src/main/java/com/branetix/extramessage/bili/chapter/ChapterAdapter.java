/*
 * Serves the chapter-selection list, turning each GameSelectInfo item into one of three card kinds
 * chosen by its item type. The type picks both a layout and a holder class, so the two switches
 * below must list the same three types. Cards of the TYPE_NEW_MAIN kind receive the adapter's
 * autoPlay flag. When a card is recycled it is removed from the default EventBus.
 */
package com.branetix.extramessage.bili.chapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseRecyclerAdapter;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseViewHolder;
import com.branetix.extramessage.bili.model.GameSelectInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ChapterAdapter extends BaseRecyclerAdapter {

    public ChapterAdapter(@NonNull Context context, @NonNull List data) {
        super(context, data);
    }

    /**
     * Handed to each TYPE_NEW_MAIN holder at creation; a holder built with true opens its buy
     * popup shortly after construction.
     */
    private boolean autoPlay;

    @Override
    protected int getViewType(int position, @NonNull Object item) {
        return resolveViewType(position, (GameSelectInfo) item);
    }

    /**
     * Returns the item's own type unchanged; subclasses can override this protected hook to remap
     * types.
     */
    protected int resolveViewType(final int position, @NonNull GameSelectInfo item) {
        int type = item.getItemType();
        return type;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        // Other types yield -1 here and a null holder below, so items must carry one of
        // these three types.
        int layoutResId = -1;
        switch (viewType) {
            case GameSelectInfo.TYPE_MAIN_WITH_EXTRA:
                layoutResId = R.layout.widget_chapter_selected;
                break;

            case GameSelectInfo.TYPE_EMPTY:
                layoutResId = R.layout.widget_chapter_selected_empty;
                break;
            case GameSelectInfo.TYPE_NEW_MAIN:
                layoutResId = R.layout.widget_chapter_selected_new;
                break;
        }
        return layoutResId;
    }

    @Override
    protected BaseViewHolder getViewHolder(View view, int viewType) {
        // An unmatched type leaves this null.
        BaseViewHolder holder = null;
        switch (viewType) {
            case GameSelectInfo.TYPE_MAIN_WITH_EXTRA:
                holder = new GameSelectChapterHolder(view, viewType);
                break;
            case GameSelectInfo.TYPE_EMPTY:
                holder = new EmptyChapterHolder(view, viewType);
                break;
            case GameSelectInfo.TYPE_NEW_MAIN:
                holder = new GameChapterViewHolder(view, viewType, autoPlay);
                break;
        }
        return holder;
    }

    /**
     * A card put in the pool, or let go with the whole list, leaves EventBus; its next bind
     * registers it again.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Holders that never registered, such as other card kinds, pass through without change.
        if (EventBus.getDefault().isRegistered(holder)) {
            EventBus.getDefault().unregister(holder);
        }
    }

}
