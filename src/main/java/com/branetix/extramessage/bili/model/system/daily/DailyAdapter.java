/*
 * Drives a list of daily log rows through BaseRecyclerAdapter: each entry's dailyType maps to a
 * view type, then to a layout and a matching holder, and any type outside 0 to 3 falls back to the
 * top bar row. Holders fill their views in onBindData and keep the bound values in fields so their
 * click handlers can open a detail. Daily and dictionary rows go through showDailyCard and
 * showDicCard, while image and dynamic rows open the video card screen. The adapter keeps its own
 * reference to the data list, which the top bar reads.
 */
package com.branetix.extramessage.bili.model.system.daily;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseRecyclerAdapter;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseViewHolder;
import com.branetix.extramessage.bili.manager.DictionaryManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.manager.TaskExecutor;
import com.branetix.extramessage.bili.model.system.dictionary.DictionaryData;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MyUtil;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.RoundedImageView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DailyAdapter extends BaseRecyclerAdapter<DailyListData> {

    /**
     * The same instance handed to the super constructor; TopBarHolder reads its size.
     */
    private List<DailyListData> datas;
    public DailyAdapter(@NonNull Context context, @NonNull List<DailyListData> datas) {
        super(context, datas);
        this.datas = datas;
    }

    @Override
    protected int getViewType(int position, @NonNull DailyListData dailyListData) {
        // -1 is the result for any dailyType outside 0 to 3, and getLayoutResId and getViewHolder
        // both send it to the top bar row. Example: dailyType 7 gives -1, the title bar layout and
        // a TopBarHolder.
        int type = -1;
        switch (dailyListData.getDailyType()){
            case 0:
                type = 0;
                break;
            case 1:
                type  = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
        }
        return type;
    }

    @Override
    protected int getLayoutResId(int viewType) {
            // The title bar layout is the default, so view type -1 and any unknown value load it.
            int layoutId = R.layout.item_daily_titlebar;
            switch (viewType){
                case 0:
                    layoutId = R.layout.item_daily_daily;
                    break;
                case 1:
                    layoutId = R.layout.item_daily_dictionary;
                    break;
                case 2:
                    layoutId = R.layout.item_daily_dynamic;
                    break;
                case 3:
                    layoutId = R.layout.item_daily_image;
                    break;
            }
        return layoutId;
    }

    @Override
    protected BaseViewHolder getViewHolder(View view, int viewType) {
        // The holder chosen here must match the layout chosen in getLayoutResId for the same view
        // type, because each holder looks up the view ids of its own layout.
        BaseViewHolder baseViewHolder;
        switch (viewType){
            case 0:
                baseViewHolder = new DialyHolder(view, viewType);
                break;
            case 1:
                baseViewHolder = new DicViewHolder(view, viewType);
                break;
            case 2:
                baseViewHolder = new DynamicViewHolder(view, viewType);
                break;
            case 3:
                baseViewHolder = new ImageViewHolder(view, viewType);
                break;
            default:
                baseViewHolder = new TopBarHolder(view, viewType);
                break;

        }

        return baseViewHolder;

    }


    /**
     * 显示词条
     */
    public void showDicCard(final String words) {
        // 查询对应的词典信息
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The lookup runs inside the Runnable handed to TaskExecutor.execute, so the card
                // opens only once that task runs.
                DictionaryData dic = DictionaryManager.getInstance().findDictionaryByTitle(words);

                // When no entry matches, nothing opens and only a debug line is logged.
                if (dic !=null ){
                    Logger.ds("内容：" + dic.getContent());
                    // Passes kind 1 with the title and its content, where showDailyCard passes 0
                    // and an empty title.
                    ActivityLauncher.startToDataCardActivity(context,
                            1, words, dic.getContent());
                }else {
                    Logger.d("找不到相应的\"" + words + "\"词典...");
                }
            }
        });


    }

    /**
     * Opens the same card screen directly, with no lookup, since the row already holds its text.
     */
    public void showDailyCard(String dailyContent){
        Logger.ds("日志内容：" + dailyContent);
        ActivityLauncher.startToDataCardActivity(
                context, 0, "", dailyContent
        );

    }

    /**
     * 主线日志
     */
    class DialyHolder extends BaseViewHolder<DailyListData> {
        private TextView tv_daily;
        private TextView tv_time;
        private RelativeLayout rl_line_bg, rl_main_show;
        private ImageView iv_arrow;

        public DialyHolder(View itemView, int viewType) {
            super(itemView, viewType);

            tv_daily = findViewById(R.id.tv_daily);
            tv_time = findViewById(R.id.tv_time);
            rl_line_bg = findViewById(R.id.rl_line_bg);
            rl_main_show = findViewById(R.id.rl_main_show);
            iv_arrow = findViewById(R.id.iv_arrow);

            // Enlarges the arrow's touch area by 30 on each side so the small icon is easier to
            // hit.
            UIHelper.expandViewTouchDelegate(iv_arrow, 30, 30, 30, 30);
        }

        @Override
        public void onBindData(DailyListData bean, int position) {
            // Final local so the two click listeners below capture this row's text. Holders are
            // reused across rows, and each bind installs new listeners.
            final String dailyContent = bean.getContent();
            tv_daily.setText(dailyContent);
            tv_time.setText(bean.getDailyTime());

            // measure(0, 0) passes an unspecified spec for both dimensions, so rl_main_show
            // reports its natural content height even before layout. The side background then
            // takes that height; for example, content measuring 240 px gives rl_line_bg a height
            // of 240.
            rl_main_show.measure(0, 0);
            ViewGroup.LayoutParams layoutParams = rl_line_bg.getLayoutParams();
            layoutParams.height = rl_main_show.getMeasuredHeight();
            rl_line_bg.setLayoutParams(layoutParams);


            // Both the text and the arrow open the daily card. Listeners are replaced on every
            // bind, so a recycled holder never shows an older row's text.
            tv_daily.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDailyCard(dailyContent);
                }
            });

            iv_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDailyCard(dailyContent);
                }
            });



        }
    }

    /**
     * 显示词条词典
     */
    class DicViewHolder extends BaseViewHolder<DailyListData> implements View.OnClickListener {
        private TextView tv_title, tv_dic_title, tv_time, tv_dic_content;
        private RelativeLayout rl_line_bg, rl_main_show, rl_card_main;
        private ImageView iv_arrow;
        /**
         * Title and content of the last bound entry, read by onClick. Both stay empty when the
         * entry cannot be found.
         */
        String title = "";
        String content = "";

        public DicViewHolder(View itemView, int viewType) {
            super(itemView, viewType);

            tv_title = findViewById(R.id.tv_title);
            tv_time = findViewById(R.id.tv_time);
            tv_dic_title = findViewById(R.id.tv_dic_title);
            tv_dic_content = findViewById(R.id.tv_dic_content);
            iv_arrow = findViewById(R.id.iv_arrow);
            rl_line_bg = findViewById(R.id.rl_line_bg);
            rl_main_show = findViewById(R.id.rl_main_show);
            rl_card_main = findViewById(R.id.rl_card_main);

            // The holder itself handles clicks on the title, the arrow and the card, and all three
            // open the same dictionary card.
            UIHelper.setViewsClickListener(this, tv_title, iv_arrow, rl_card_main);
            UIHelper.expandViewTouchDelegate(iv_arrow, 30, 30, 30, 30);
        }

        @Override
        public void onBindData(DailyListData bean, int position) {
            //遍历词条Id，返回词条内容
            String id = bean.getDicId();
            Logger.ds(">> 词典Id: "+ id);
            // Starts with empty title and content, so a missing or unmatched id shows blank text
            // rather than stale text from the previous row.
            DictionaryData dic = new DictionaryData();
            dic.setTitle("");
            dic.setContent("");
            // An empty id skips the search entirely.
            if(StringUtil.noEmpty(id)){
                boolean isFind = false;
                // Linear search across every unlocked group, key and entry, where the first entry
                // whose id equals the row's id wins. isFind breaks out of all three loops once a
                // match is made.
                List<HashMap<String, List<DictionaryData>>> mapList = DictionaryManager.getInstance().getUnlockedDictionaries();
                for (int i = 0; i < mapList.size(); i++) {
                    HashMap<String, List<DictionaryData>> map = mapList.get(i);
                    Set<Map.Entry<String, List<DictionaryData>>> entries = map.entrySet();
                    for (Map.Entry<String, List<DictionaryData>> each : entries) {
                        List<DictionaryData> dics = each.getValue();
                        for (int j = 0; j < dics.size(); j++) {
                            DictionaryData data = dics.get(j);
                            if(data.getDicId().equals(id)){
                                dic.setTitle(data.getTitle());
                                dic.setContent(data.getContent());
                                isFind = true;
                                break;
                            }
                        }

                        if(isFind){
                            break;
                        }
                    }
                    if(isFind){
                        break;
                    }
                }

            }


            title = dic.getTitle();
            content = dic.getContent();
            // setFlags replaces all paint flags with only the underline flag, which clears
            // anti-aliasing, so the anti-alias call must come after it.
            tv_title.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            tv_title.getPaint().setAntiAlias(true);//抗锯齿

            tv_title.setText(title);
            tv_time.setText(bean.getDailyTime());
            tv_dic_title.setText(title);
            tv_dic_content.setText(content);
        }

        @Override
        public void onClick(View v) {
            // Opens the card by title through the queued lookup, not by the id used while binding.
            showDicCard(title);
        }
    }

    /**
     * 显示动态日志
     */
    class DynamicViewHolder extends BaseViewHolder<DailyListData> implements View.OnClickListener {
        private TextView tv_dynamic, tv_time;
        private RoundedImageView iv_image;
        private ImageView iv_arrow;
        /**
         * Stored on bind; only imageName is used on click.
         */
        private int imageId;
        private String imageName;

        public DynamicViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            tv_dynamic = findViewById(R.id.tv_dynamic);
            tv_time = findViewById(R.id.tv_time);
            iv_image = findViewById(R.id.iv_image_name);
            iv_arrow = findViewById(R.id.iv_arrow);

            UIHelper.setViewsClickListener(this,tv_dynamic, iv_image, iv_arrow);
            UIHelper.expandViewTouchDelegate(iv_arrow, 30, 30, 30, 30);
        }

        @Override
        public void onBindData(DailyListData bean, int position) {

            // 分割文字，居中处理
            String content = "　　　　　\"" + bean.getContent() + "\"";
            // A new listener is added on each bind, before the text changes. It removes itself on
            // its first layout callback and then rewraps the text once the TextView has a measured
            // width.
            tv_dynamic.getViewTreeObserver().addOnGlobalLayoutListener(new OnTvGlobalLayoutListener(tv_dynamic));

            Logger.ds("设置动态显示");
            // The bound text is the content in quotes after a run of full-width spaces, and this
            // is what the layout listener later splits.
            tv_dynamic.setText(content);


            tv_time.setText(bean.getDailyTime());


            imageId = bean.getImageId();
            imageName = bean.getImageName();
            // Loads the image by its id into the rounded view.
            GlideImageLoader.getInstance().displayFileImage(imageId, iv_image);
        }

        @Override
        public void onClick(View v) {
            // The VIP check runs at click time, so a status change after binding still takes
            // effect.
            boolean isVip = MyUtil.isVip3();
            ActivityLauncher.startToVideoCardActivity(
                    EXmsgApp.getContext(), isVip, imageName
            );
        }
    }

    /**
     * Fires once per bind: it detaches itself first, so the setText below, which causes another
     * layout, does not call it again.
     */
    private class OnTvGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private TextView tv;

        public OnTvGlobalLayoutListener(TextView tv) {
            this.tv = tv;
        }

        @Override
        public void onGlobalLayout() {
            tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // autoSplitText works from the TextView after layout, when its width is known. An
            // empty result keeps the original text.
            String content = ToolUtil.autoSplitText(tv);
            if (!TextUtils.isEmpty(content)){
                tv.setText(content);
            }

        }
    }


    /**
     * 显示图片
     */
    class ImageViewHolder extends BaseViewHolder<DailyListData> implements View.OnClickListener {
        private RoundedImageView iv_image;
        private TextView tv_time;
        private RelativeLayout rl_line_bg, rl_main_show;
        private ImageView iv_arrow;
        private int imageId;
        private String imageName;

        public ImageViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            iv_image = findViewById(R.id.iv_image);
            tv_time = findViewById(R.id.tv_time);
            rl_line_bg = findViewById(R.id.rl_line_bg);
            rl_main_show = findViewById(R.id.rl_main_show);
            iv_arrow = findViewById(R.id.iv_arrow);
            // Only the image and the arrow are clickable here, whereas the dynamic row also reacts
            // to its text.
            iv_image.setOnClickListener(this);
            iv_arrow.setOnClickListener(this);
            UIHelper.expandViewTouchDelegate(iv_arrow, 30, 30, 30, 30);

        }

        @Override
        public void onBindData(DailyListData bean, int position) {


            imageId = bean.getImageId();
            imageName = bean.getImageName();
            tv_time.setText(bean.getDailyTime());
            GlideImageLoader.getInstance().displayFileImage(imageId, iv_image);

            // Uses the same natural-height measure as the daily row, so the side background
            // matches the image block.
            rl_main_show.measure(0, 0);
            ViewGroup.LayoutParams layoutParams = rl_line_bg.getLayoutParams();
            layoutParams.height = rl_main_show.getMeasuredHeight();
            rl_line_bg.setLayoutParams(layoutParams);

        }

        @Override
        public void onClick(View v) {

            boolean isVip = MyUtil.isVip3();

            ActivityLauncher.startToVideoCardActivity(
                    EXmsgApp.getContext(), isVip, imageName
            );
        }
    }

    /**
     * 顶部按钮
     */
    private class TopBarHolder extends BaseViewHolder implements View.OnClickListener {
        private ImageView iv_question;
        private RelativeLayout rl_dailybar_top;

        public TopBarHolder(View itemView, int viewType) {
            super(itemView, viewType);
            iv_question = (ImageView) findViewById(R.id.iv_question);
            rl_dailybar_top = (RelativeLayout) findViewById(R.id.rl_dailybar_top);
            // The question icon gets a wider touch margin of 50 on each side.
            UIHelper.expandViewTouchDelegate(iv_question, 50, 50, 50, 50);
            iv_question.setOnClickListener(this);


            // Reads the adapter's list size once, when the holder is created. Because onBindData
            // does nothing, later list changes neither re-show nor re-hide the bar.
            int size = datas.size();
            Logger.ds("TopBarHolder >> datas: " + datas.size());
            if(datas.size() > 0 ){
                Logger.ds("datas:\n" + datas.toString());
            }
            // Example: with 1 entry, size < 2 holds and the bar is GONE; with 2 entries it stays
            // visible.
            if(size<2){
                Logger.ds("隐藏topbar");
                rl_dailybar_top.setVisibility(View.GONE); //日志中去除topbar
            }
        }

        @Override
        public void onBindData(Object bean, int position) {

        }

        @Override
        public void onClick(View v) {
            // Opens the help page in a web view with its own title.
            ActivityLauncher.startToWebViewActivity(getContext(), "http://studio.example/diary_help","日志帮助");
        }
    }


    private class DicClickSpan extends ClickableSpan {

        private String words;
        private RelativeLayout rl_line_bg, rl_main_show;


        public DicClickSpan(String words) {
            this.words = words;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Logger.ds("点击了词条: " + words);
            showDicCard(words);


        }
    }

    private int getTargetHeight(View view) {
        try {
            Class<?> extendedViewClass = view.getClass();

            Method m = extendedViewClass.getDeclaredMethod("onMeasure", int.class, int.class);

            m.setAccessible(true);

            m.invoke(view,
                    View.MeasureSpec.makeMeasureSpec(
                            ((View) view.getParent()).getMeasuredWidth(), View.MeasureSpec.AT_MOST
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                            0, View.MeasureSpec.UNSPECIFIED
                    )
            );

        } catch (Exception e) {
        }

        return view.getMeasuredHeight();
    }

}
