/*
 * Shows a grid of share targets in a popup and forwards a tap to the matching ShareListener
 * method. The constructor attaches an empty ShareAdapter to the grid, and initItems then fills it
 * with items from ShareItemsBuilder. Each item carries an icon, a label and an integer code. A tap
 * looks up the code at the tapped position, and onItemClick switches on it. The cancel view and
 * the click-to-dismiss view close the popup, and no item tap does anything until setListener has
 * been called.
 */
package com.branetix.extramessage.bili.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.adapter.BaseListAdapter;
import com.branetix.extramessage.bili.base.adapter.ItemHolder;
import com.branetix.extramessage.bili.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class SharePopup extends BasePopupWindow implements AdapterView.OnItemClickListener {
    //region Fields
    private GridView gridView;
    /**
     * Holds the list that onItemClick reads codes from, in the order the items were added.
     */
    private ShareAdapter adapter;

    /**
     * May stay null, and then taps on items are ignored entirely.
     */
    private ShareListener listener;
    //endregion

    //region static classes

    //region ShareItem
    static class ShareItem {
        public int iconRes;
        public int textRes;
        /**
         * Identifies the target in onItemClick; the code, not the position, decides which listener
         * method runs.
         */
        public int code;

        public ShareItem(int iconRes, int textRes, int code) {
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.code = code;
        }

    }
    //endregion

    //region Builder
    static class ShareItemsBuilder {
        /**
         * Items keep the order of the add calls, and that order becomes their position in the
         * grid.
         */
        private List<ShareItem> items = new ArrayList<>();

        public ShareItemsBuilder addQqItem() {
            items.add(new ShareItem(R.drawable.ic_share_qq, R.string.share_to_qq, 97));
            return this;
        }

        public ShareItemsBuilder addQzoneItem() {
            items.add(new ShareItem(R.drawable.ic_share_qzone, R.string.share_to_qzone, 98));
            return this;
        }

        public ShareItemsBuilder addWechatItem() {
            items.add(new ShareItem(R.drawable.ic_share_wechat, R.string.share_to_wechat, 99));
            return this;
        }

        public ShareItemsBuilder addCircleItem() {
            items.add(new ShareItem(R.drawable.ic_share_circle, R.string.share_to_circle, 100));
            return this;
        }

        public ShareItemsBuilder addWeiboItem() {
            items.add(new ShareItem(R.drawable.ic_share_weibo, R.string.share_to_weibo, 101));
            return this;
        }

        /**
         * Returns the builder's own list, whose elements setItems adds into the adapter's list.
         */
        public List<ShareItem> getItems() {
            return items;
        }
    }
    //endregion

    //region ShareAdapter
    static class ShareAdapter extends BaseListAdapter<ShareItem, ShareAdapter.ViewHolder> {

        public ShareAdapter(Context context, List<ShareItem> items) {
            super(context, items);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_popup_operate;
        }

        @Override
        public ViewHolder newViewHolder() {
            return new ViewHolder();
        }

        @Override
        public void bindItem(int position, ShareItem item, ViewHolder holder) {
            holder.icon.setImageResource(item.iconRes);
            holder.title.setText(item.textRes);
        }

        //region ViewHolder
        static class ViewHolder implements ItemHolder {
            public ImageView icon;
            public TextView title;

            @Override
            public void findViews(View root) {
                // Looks up the icon and the label inside one item_popup_operate row.
                icon = root.findViewById(R.id.icon);
                title = root.findViewById(R.id.title);
            }
        }
        //endregion

        /**
         * 取得项的标识
         * @param position 项位置
         * @return 标识
         */
        public int getItemCode(int position) {
            // Reads from the adapter's list, so a position outside that list makes get throw.
            return this.data.get(position).code;
        }

        /**
         * 更新数据
         * @param items 项列表
         */
        public void setItems(List<ShareItem> items) {
            // A null list is ignored and the current items stay, while an empty list clears the
            // grid.
            if (items != null) {
                this.data.clear();
                this.data.addAll(items);
                notifyDataSetChanged();
            }
        }
    }
    //endregion

    //endregion

    public SharePopup(Activity context) {
        super(context);

        // The base constructor has already inflated popup_news_operate, so the grid is found
        // inside it.
        gridView = (GridView) findViewById(R.id.popup_container);

        // The adapter starts empty and is filled by initItems once the click listeners are
        // attached.
        List<ShareItem> items = new ArrayList<>();
        adapter = new ShareAdapter(context, items);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        initItems();
    }

    //region override
    @Override
    protected Animation initShowAnimation() {
        // The show and exit animations mirror each other, going from 800 to 0 and from 0 to 800
        // with the same 400.
        return getTranslateAnimation(800, 0, 400);
    }

    @Override
    protected Animation initExitAnimation() {
        return getTranslateAnimation(0, 800, 400);
    }
    //endregion

    //region implements
    @Override
    public View getClickToDismissView() {
        // The whole popup view is the click-to-dismiss view, so a tap on it closes the popup.
        return getPopupWindowView();
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_news_operate);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_content);
    }
    //endregion

    //region methods

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    private void initItems() {
        ShareItemsBuilder builder = new ShareItemsBuilder();
        builder.addQqItem();
        builder.addQzoneItem();
        builder.addWechatItem();
        builder.addCircleItem();
        builder.addWeiboItem();

        // Five items are added, giving codes 97 to 101 at positions 0 to 4.
        adapter.setItems(builder.getItems());
    }
    //endregion

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, a tap on position 2 reads the third item added in initItems, which has code
        // 99, so shareToWechat runs and the popup closes. A code with no case, or a null listener,
        // leaves the popup open with no toast.
        switch (adapter.getItemCode(position)) {
            case 97:
                if (listener != null) {
                    ToastUtil.showToast("准备去分享...", 1500);
                    listener.shareToQq();
                    // Only this branch closes with dismissWithOutAnima, which skips the exit
                    // animation; the other branches call dismiss.
                    dismissWithOutAnima();
                }
                break;
            case 98:
                if (listener != null) {
                    ToastUtil.showToast("准备去分享...", 1500);
                    listener.shareToQzone();
                    dismiss();
                }
                break;
            case 99:
                if (listener != null) {
                    ToastUtil.showToast("准备去分享...", 1500);
                    listener.shareToWechat();
                    dismiss();
                }
                break;
            case 100:
                if (listener != null) {
                    ToastUtil.showToast("准备去分享...", 1500);
                    listener.shareToWechatMoments();
                    dismiss();
                }
                break;
            case 101:
                if (listener != null) {
                    ToastUtil.showToast("准备去分享...", 1500);
                    listener.shareToWeibo();
                    dismiss();
                }
                break;
        }
    }
}
