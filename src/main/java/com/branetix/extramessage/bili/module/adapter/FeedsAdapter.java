/*
 * Binds FeedsData entries into ranking rows that all use one layout. Each row shows an avatar,
 * name, comment, rank marker and fee. The base adapter asks for getViewType, getLayoutResId and
 * getViewHolder, then hands each item and its position to the holder's onBindData, which casts the
 * item and fills the views. Only the adapter position decides the rank shown: the first three rows
 * get medal images and the rest get a number.
 */
package com.branetix.extramessage.bili.module.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseRecyclerAdapter;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseViewHolder;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.module.chapter.FeedsData;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.widget.RoundedImageView;

import java.util.List;

public class FeedsAdapter extends BaseRecyclerAdapter {

    private List<FeedsData> items;

    @Override
    protected int getViewType(int i, @NonNull Object o) {
        return resolveViewType(i, (FeedsData) o);
    }

    /**
     * Returns the position itself, so types run 0, 1, 2 and so on. Being protected, this can be
     * overridden.
     */
    protected int resolveViewType(int i, @NonNull FeedsData item) {
        return i;
    }

    public FeedsAdapter(@NonNull Context context, @NonNull List items) {
        super(context, items);
        this.items = items;
    }

    @Override
    protected int getLayoutResId(int i) {
        return R.layout.item_rank_feed;
    }

    @Override
    protected BaseViewHolder getViewHolder(View view, int i) {
        return new ViewHolder(view, i);
    }

    private class ViewHolder extends BaseViewHolder implements View.OnClickListener {

        private RoundedImageView rankMedalIcon;
        private RoundedImageView avatarImage;
        private TextView nameText;
        private TextView sexText;
        private TextView ageText;
        private TextView descriptionText;
        private TextView rankingText;
        private TextView moneyText;
        private TextView pointText;
        private RelativeLayout moneyLayout;

        /**
         * URL of the avatar last bound to this holder; each bind overwrites it.
         */
        private String avatarUrl;

        @Override
        public void onBindData(final Object data, int position) {
            bindItem((FeedsData) data, position);
        }

        public ViewHolder(final View itemView, int itemType) {
            super(itemView, itemType);
            rankMedalIcon = (RoundedImageView) findViewById(R.id.riv_rank);
            avatarImage = (RoundedImageView) findViewById(R.id.riv_icon);
            nameText    = (TextView) findViewById(R.id.tv_name);
            sexText = (TextView) findViewById(R.id.tv_sex);
            ageText = (TextView) findViewById(R.id.tv_age);
            descriptionText = (TextView) findViewById(R.id.tv_description);
            rankingText = (TextView) findViewById(R.id.tv_ranking);
            moneyText = (TextView) findViewById(R.id.tv_money);
            pointText = (TextView) findViewById(R.id.tv_point);
            moneyLayout = (RelativeLayout) findViewById(R.id.rl_money);
            avatarImage.setOnClickListener(this);

        }

        public void bindItem(FeedsData item, int position) {
            avatarUrl = item.getIcon();
            // An empty URL, or the literal text "null", falls back to the bundled default avatar.
            // Anything else is loaded from the URL.
            if (StringUtil.isEmpty(avatarUrl))
                GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, avatarImage);
            else {
                if (avatarUrl.equals("null"))
                    GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, avatarImage);
                else
                    GlideImageLoader.getInstance().displayImage(avatarUrl, avatarImage);
            }

            nameText.setText(item.getName());

            // "?" stays unless gender is "1" (男) or "2" (女). The text is set, but the view is
            // hidden right after.
            String sex = "?";
            String originSex = item.getSex();
            if (originSex.equals("1"))
                sex = "男";
            else if (originSex.equals("2"))
                sex = "女";
            sexText.setText(sex);
            sexText.setVisibility(View.GONE);

            // Both branches hide ageText and pointText, so the age never shows; the branches
            // differ only in whether text is written.
            String age = item.getAge();
            if (StringUtil.isEmpty(age)) {
                ageText.setVisibility(View.GONE);
                pointText.setVisibility(View.GONE);
            }
            else {
                ageText.setText(age);
                ageText.setVisibility(View.GONE);
                pointText.setVisibility(View.GONE);
            }

            String description = item.getComments();
            // An entry without a comment shows a fixed default line instead of an empty one.
            if (StringUtil.isEmpty(description))
                description = "默默支持Miko~";
            descriptionText.setText(description);

            // Medal and number visibility is reset on each bind, because a recycled holder may
            // still carry another position's state.
            rankMedalIcon.setVisibility(View.VISIBLE);
            rankingText.setVisibility(View.GONE);
            switch (position) {
                case 0:
                    GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_medal1, rankMedalIcon);
                    break;
                case 1:
                    GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_medal2, rankMedalIcon);
                    break;
                case 2:
                    GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_medal3, rankMedalIcon);
                    break;
                default:
                    rankMedalIcon.setVisibility(View.GONE);
                    rankingText.setVisibility(View.VISIBLE);
                    // Positions are zero-based, so position 3 shows "4". Adding the empty string
                    // turns the int into text.
                    rankingText.setText((position + 1) + "");
            }

            String money = item.getMoney();
            // The fee block appears only for a non-empty money string, prefixed with "¥ ". For
            // example, "12.5" shows as "¥ 12.5".
            if (StringUtil.noEmpty(money)) {
                moneyLayout.setVisibility(View.VISIBLE);
                moneyText.setText("¥ " + money);
            } else {
                moneyLayout.setVisibility(View.GONE);
            }

        }

        /**
         * This is registered on the avatar in the constructor, but taps have no effect.
         */
        @Override
        public void onClick(View v) {
        }
    }
}
