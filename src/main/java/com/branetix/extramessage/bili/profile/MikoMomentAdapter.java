/*
 * Feeds a list of TLPhotoTextModel items to BaseRecyclerAdapter and picks a layout and holder per
 * item. An item with an empty or null id gets the profile header layout and MikoProfileHolder, and
 * any other item gets the moment layout and MomentItemHolder.
 */
package com.branetix.extramessage.bili.profile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseRecyclerAdapter;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseViewHolder;
import com.branetix.extramessage.bili.newmodel.timeline.TLPhotoTextModel;

import java.util.List;

public class MikoMomentAdapter extends BaseRecyclerAdapter {

    @Override
    protected int getViewType(int position, @NonNull Object model) {
        // Casts each item, so the list must hold only TLPhotoTextModel objects.
        return resolveViewType(position, (TLPhotoTextModel) model);
    }

    public MikoMomentAdapter(@NonNull Context context, @NonNull List list) {
        super(context, list);
    }

    protected int resolveViewType(int position, @NonNull TLPhotoTextModel model) {
        // TextUtils.isEmpty treats null as empty, which covers the header entry created with a
        // null id.
        if (TextUtils.isEmpty(model.getId())) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    protected int getLayoutResId(int viewType) {
        // The type numbers in the two switches below must agree with those returned by
        // resolveViewType.
        int layoutId = 0;
        switch (viewType) {
            case 0:
                layoutId = R.layout.item_user_profile;
                break;
            case 1:
                layoutId = R.layout.item_user_moment;
                break;
        }
        return layoutId;
    }

    @Override
    protected BaseViewHolder getViewHolder(View view, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new MikoProfileHolder(view, viewType);
                break;
            case 1:
                holder = new MomentItemHolder(view, viewType);
                break;
        }
        return holder;
    }

}
