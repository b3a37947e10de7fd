/*
 * Binds the profile header row. The constructor fills a flow layout with clickable topic tags and,
 * depending on AppConfig.hasMikoAppeared(), shows either placeholder text and avatar or the
 * default avatar. Clicking a tag looks its text up in topicMap, logs a statistics event and opens
 * that topic through ToolUtil.
 */
package com.branetix.extramessage.bili.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseViewHolder;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.model.CiyoTopic;
import com.branetix.extramessage.bili.newmodel.timeline.TLPhotoTextModel;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.autolayout.FlowLayout;

import java.util.LinkedHashMap;

public class MikoProfileHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * Maps tag text to topic. LinkedHashMap keeps insertion order, so tags appear in the order
     * they are put. onClick finds a topic by the tag's displayed text, so the keys must equal the
     * shown text.
     */
    private LinkedHashMap<String, CiyoTopic> topicMap = new LinkedHashMap<>();
    private Context context;
    FlowLayout tagLayout;

    @Override
    public void onBindData(Object model, int position) {
        bindContent((TLPhotoTextModel) model, position);
    }

    public MikoProfileHolder(View itemView, int viewType) {
        super(itemView, viewType);
        this.context = itemView.getContext();
        ImageView avatar = itemView.findViewById(R.id.iv_avatar);
        tagLayout = itemView.findViewById(R.id.flowlayout);

        topicMap.put("异次元通讯", new CiyoTopic(50194, "异次元通讯"));
        topicMap.put("jk制服", new CiyoTopic(25337, "jk制服"));
        topicMap.put("腿控", new CiyoTopic(25218, "腿控"));
        topicMap.put("自拍", new CiyoTopic(25150, "自拍"));

        // Adds one TextView per key, with 5 dp padding and 5 dp left, top and bottom margins.
        // Every tag shares this holder as its click listener.
        for (String s : topicMap.keySet()) {
            TextView tagView = new TextView(context);
            tagView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_gray_stroke_purple_button));
            int pad = UIHelper.dipToPx(5);
            tagView.setPadding(pad, pad, pad, pad);
            tagView.setTextColor(context.getResources().getColor(R.color.white));
            tagView.setText(s);
            tagView.setOnClickListener(this);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = UIHelper.dipToPx(5);
            params.topMargin = UIHelper.dipToPx(5);
            params.bottomMargin = UIHelper.dipToPx(5);
            tagLayout.addView(tagView, params);
        }

        TextView sexAge = itemView.findViewById(R.id.tv_sex_age);
        // Before Miko has appeared, the name, sex and age, signature and avatar show placeholders.
        // Afterwards only the avatar is loaded, and the other views keep what the layout gives
        // them.
        if (!AppConfig.hasMikoAppeared()) {
            TextView userName = itemView.findViewById(R.id.tv_user_name);
            userName.setText(R.string.miko_unknow);
            sexAge.setText("");
            TextView signture = itemView.findViewById(R.id.tv_signture);
            signture.setText(R.string.game_can_not_read_moment);
            ImageView iv = itemView.findViewById(R.id.iv_avatar);
            iv.setImageResource(R.drawable.unknow_miko_avatar);
        } else {
            GlideImageLoader.getInstance().displayFileImageCached(AppConfig.defaultAvatarRes, avatar, true);
        }
    }


    public void bindContent(TLPhotoTextModel model, int position) {

    }

    @Override
    public void onClick(View view) {
        if (view instanceof TextView) {
            // Empty text is ignored before the lookup.
            if (TextUtils.isEmpty((((TextView) view).getText()))) {
                return;
            }

            CiyoTopic ciyoTopic = topicMap.get(((TextView) view).getText().toString());
            if (ciyoTopic != null) {
                try {
                    // For a tag with id 50194 the event name is "open_topic_50194". Any exception
                    // from either call is printed and dropped, so a failed open leaves the page as
                    // it is.
                    ToolUtil.visitorUmengEventStatistics(context, "open_topic_" + ciyoTopic.getTopicId());
                    ToolUtil.openCiyoWithTopicId(context, ciyoTopic.getTopicId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
