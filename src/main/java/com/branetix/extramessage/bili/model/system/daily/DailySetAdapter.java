/*
 * Lists diary sets as rows of one layout, turning each DailyListSetData into a chapter icon and
 * label, a chapter title from UnlockManager, a colored status badge and a time. The holder fills
 * the views in onBindData. For sets still being played, the badge shows a day number that initDay
 * derives from the set's entries. Tapping a row reads the set at that row's layout position from
 * dls, logs its entry types and opens the homepage activity with that position.
 */
package com.branetix.extramessage.bili.model.system.daily;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseRecyclerAdapter;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseViewHolder;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.manager.UnlockManager;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;

import java.util.List;

public class DailySetAdapter extends BaseRecyclerAdapter<DailyListSetData>{

    /**
     * The list given to the constructor; onClick looks rows up here by layout position, so it must
     * match the rows being shown.
     */
    private List<DailyListSetData> dls;
    public DailySetAdapter(@NonNull Context context,
                           @NonNull List<DailyListSetData> dlsList) {
        super(context, dlsList);
        dls = dlsList;
    }


    /**
     * Every row has view type 0, so all rows use item_daily_set.
     */
    @Override
    protected int getViewType(int position, @NonNull DailyListSetData data) {
        return 0;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_daily_set;
    }

    @Override
    protected BaseViewHolder getViewHolder(View v, int viewType) {
        return new ViewHolder(v,viewType);
    }

    /**
     * Inner, non-static class, so onBindData and onClick can use the adapter's context, dls and
     * initDay.
     */
    class ViewHolder extends BaseViewHolder<DailyListSetData> implements View.OnClickListener{
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.tv_chapter_num)
        TextView tvChapterNum;
        @BindView(R.id.tv_chapter_name)
        TextView tvChapterName;
        @BindView(R.id.tv_daily_status)
        TextView tvDailyStatus;
        @BindView(R.id.tv_chapter_time)
        TextView tvChapterTime;
        @BindView(R.id.iv_arrow)
        ImageView ivArrow;
        @BindView(R.id.rl_main)
        RelativeLayout rlMain;
        @BindView(R.id.rl_daily_set)
        RelativeLayout rlDailySet;

        /**
         * bind must come first, because rlDailySet is null until Butter Knife fills it and the
         * click listener is set on it.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            ButterKnife.bind(this,itemView);
            rlDailySet.setOnClickListener(this);

        }

        @Override
        public void onBindData(DailyListSetData data, int position) {

            // A non-empty icon string is parsed as an int resource id, and a non-numeric one
            // throws NumberFormatException; otherwise the default avatar is used. The chapter
            // branches below replace this id for the chapters they recognize.
            String iconString = data.getDlsIcon();
            int iconId = CoverResources.getAvatarResId("DEFAULT");
            if (StringUtil.noEmpty(iconString)){
                iconId = Integer.parseInt(iconString);
            }
            // chapterNo must not be null, because contains is called on it below.
            String chapterNo = data.getDlsChapterNo();
            String mapName = UnlockManager.getChapterTitle(chapterNo);
            //finally extra chapter number
            String format;
            // A dotted number marks an extra chapter. For "2.3", the part before the dot, "2",
            // fills daily_chapter_extra and selects icon "2.1". Only parts "1" and "2" change the
            // icon; any other part keeps the id chosen above.
            if (chapterNo.contains(".")){
                String finallyChapterNo = chapterNo.substring(0,chapterNo.indexOf("."));
                format = StringUtil.getResourceStringAndFormat(R.string.daily_chapter_extra,finallyChapterNo);
                tvChapterNum.setText(format);
                //finally extra chapter drawable.
                int drawable = -1;
                switch (finallyChapterNo){
                    case "1":{
                        drawable = 0;
                        break;
                    }
                    case "2":{
                        drawable = 1;
                        break;
                    }
                }
                switch (drawable){
                    case 0:
                        iconId = CoverResources.getIconResId("1.1");
                        break;
                    case 1:
                        iconId = CoverResources.getIconResId("2.1");
                        break;
                }
            }else {
                // A plain number fills daily_chapter, and "1" to "5" each select the icon of the
                // same name. For example, "4" gives drawable 3 and then getIconResId("4"), while
                // "7" keeps the earlier id.
                format = StringUtil.getResourceStringAndFormat(R.string.daily_chapter,chapterNo);
                tvChapterNum.setText(format);
                //normal chapter drawable.
                int drawable = -1;
                switch (chapterNo){
                    case "1":{
                        drawable = 0;
                        break;
                    }
                    case "2":{
                        drawable = 1;
                        break;
                    }
                    case "3":{
                        drawable = 2;
                        break;
                    }
                    case "4":{
                        drawable = 3;
                        break;
                    }
                    case "5":{
                        drawable = 4;
                        break;
                    }
                }
                switch (drawable){
                    case 0:
                        iconId = CoverResources.getIconResId("1");
                        break;
                    case 1:
                        iconId = CoverResources.getIconResId("2");
                        break;
                    case 2:
                        iconId = CoverResources.getIconResId("3");
                        break;
                    case 3:
                        iconId = CoverResources.getIconResId("4");
                        break;
                    case 4:
                        iconId = CoverResources.getIconResId("5");
                        break;
                }
            }

            GlideImageLoader.getInstance().displayFileImage(iconId,ivIcon);
            tvChapterName.setText(mapName);
            // status must have been set on the data; otherwise getStatus returns null and the next
            // line throws.
            DailyListSetData.Status status = data.getStatus();
            String statusString = status.getName();
            int index = status.getIndex();
            // Only the playing state (index 0) swaps the status name for a day label, using "1"
            // when initDay finds no day. Complete and failed keep the enum name and change only
            // the badge background.
            switch (index){
                case 0:{
                    //游戏中
                    String day = initDay(data,"1");

                    String no = StringUtil.getResourceStringAndFormat(R.string.daily_day_no, day);
                    statusString = no;
                    tvDailyStatus.setBackground(context.getResources().getDrawable(R.drawable.shape_bg_button));
                    break;
                }
                case 1:{
                    //游戏通关
                    tvDailyStatus.setBackground(context.getResources().getDrawable(R.drawable.shape_bg_win));
                    break;
                }
                case 2:{
                    //游戏失败
                    tvDailyStatus.setBackground(context.getResources().getDrawable(R.drawable.shape_bg_lose));
                    break;
                }
                default:
                    break;
            }
            tvDailyStatus.setText(statusString);


            String time = data.getDlsTime();
            tvChapterTime.setText(time);


        }


        /**
         * Reads the clicked set from dls at getLayoutPosition and builds a tab-separated list of
         * its entries' types, skipping and logging null entries. It then starts the homepage
         * activity with the same position. getDlsDatas must be non-null for size() to work.
         */
        @Override
        public void onClick(View v) {
            int position = this.getLayoutPosition();
            DailyListSetData data = dls.get(position);

            String title = data.getDlsChapterTitle();
            List<DailyListData> dlData = data.getDlsDatas();
            Logger.ds("这个日记有: " + dlData.size() + "个数据！");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < dlData.size(); i++){
                DailyListData dld = dlData.get(i);
                if (dld == null){
                    Logger.ds("dld为空: " + i + " index.");
                }else {
                    String type = dld.getDailyType() + "\t";
                    sb.append(type);
                }

            }
            Logger.ds( "\t" + title + "\n\n我应该How to accelerate 《" + position + "日志》" +
                    " - =！！\n" + sb.toString());

            ActivityLauncher.startToHomepageActivity(context,position);

        }
    }

    //初始化显示的天数
    public String initDay(DailyListSetData data,String init){
        List<DailyListData> dlsDatas = data.getDlsDatas();
        int size = dlsDatas.size();
        String day = init;
        if (size > 1){
            //将第一个日志的第一个图片的day传过去，显示
            DailyListData day1 = dlsDatas.get(1);
            if (day1 != null){
                day = day1.getDay();
                if (size > 2){
                    DailyListData day2 = dlsDatas.get(2);
                    String dDay  = "";
                    String dDay2 = "";
                    if (day == null) return init;
                    // Equal days, or a missing entry 2 or day, skip the numeric comparison and
                    // just strip entry 1's day.
                    if (day2 == null || day.equals(day2.getDay()) || day2.getDay() == null){
                        day = getTheDay(day);
                    }else {
                        dDay = day;
                        dDay2 = day2.getDay();
                        String upper1 = dDay.toUpperCase();
                        String upper2 = dDay2.toUpperCase();
                        Logger.ds("upper1: " + upper1 + "\t\tupper2: " + upper2);
                        // "DAY" is tested before "D" in each pair because "DAY" itself contains
                        // "D"; cutting after the "D" of "Day3" would leave "ay3". Values
                        // containing neither keep their full text, so both must then be plain
                        // numbers.
                        if (upper1.contains("DAY") && upper2.contains("DAY")){
                            dDay = dDay.substring(upper1.indexOf("DAY") + 3);
                            dDay2 = dDay2.substring(upper2.indexOf("DAY") + 3);
                        }
                        else if (upper1.contains("DAY") && upper2.contains("D")){
                            dDay = dDay.substring(upper1.indexOf("DAY") + 3);
                            dDay2 = dDay2.substring(upper2.indexOf("D") + 1);
                        }
                        else if (upper1.contains("D") && upper2.contains("DAY")){
                            dDay = dDay.substring(upper1.indexOf("D") + 1);
                            dDay2 = dDay2.substring(upper2.indexOf("DAY") + 3);
                        }
                        else if (upper1.contains("D") && upper2.contains("D")){
                            dDay = dDay.substring(upper1.indexOf("D") + 1);
                            dDay2 = dDay2.substring(upper2.indexOf("D") + 1);
                        }
                        Logger.ds("dDay: " + dDay + "\t\t\tdDay2: " + dDay2);
                        // Both stripped parts must parse as integers, or NumberFormatException is
                        // thrown; an equal value keeps dDay.
                        if (Integer.parseInt(dDay) > Integer.parseInt(dDay2) ||
                                Integer.parseInt(dDay) == Integer.parseInt(dDay2)){
                            day = dDay;
                        }else if (Integer.parseInt(dDay) < Integer.parseInt(dDay2)){
                            day = dDay2;
                        }

                    }
                }else {
                    day = day == null ? init : getTheDay(day);
                }
            }
        }else {
            if (size > 0){
                DailyListData day0 = dlsDatas.get(0);
                String firstDay = day0.getDay();
                if (firstDay != null){
                    day = getTheDay(firstDay);
                }
            }
        }
        return day;
    }

    /**
     * Cuts everything up to and including the first "DAY", ignoring case, or else the first "D":
     * "Day12" becomes "12", "d3" becomes "3", and "12" stays "12". Any text before the marker is
     * dropped as well.
     */
    @NonNull
    private String getTheDay(String day) {
        String upper = day.toUpperCase();
        if (upper.contains("DAY")){
            day = day.substring(upper.indexOf("DAY") + 3);
        } else if (upper.contains("D")){
            day = day.substring(upper.indexOf("D") + 1);
        }
        return day;
    }
}
