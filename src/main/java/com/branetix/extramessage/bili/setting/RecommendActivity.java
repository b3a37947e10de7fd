/*
 * Lists recommended apps, each inflated from a row layout into one container, with a download link
 * that opens that entry's URL in a browser. initViews sets up the title bar and adds entries
 * through addRecommendItem. That method stores each URL as the tag of its download view, so the
 * single onClick handler can read it back.
 */
package com.branetix.extramessage.bili.setting;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToolUtil;

public class RecommendActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout recommendContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        initViews();
    }

    private void initViews(){
        setTitleBarBackground(0);
        setTitleBarMode(Gravity.CENTER);
        showTitle(StringUtil.getResourceString(R.string.recommend_activity_title));

        recommendContainer = findViewById(R.id.recommend_content);
        // Currently adds exactly one entry; more can be added with further calls.
        addRecommendItem(R.drawable.ic_ciyo,StringUtil.getResourceString(R.string.recommend_title_ciyo),
                StringUtil.getResourceString(R.string.recommend_content_ciyo),"http://www.ciyo.cn/products#ciyoapp");
    }

    private void addRecommendItem(int resId,String title,String content,String url){
        // If the layout has no recommend_content view, the entry is quietly skipped.
        if(recommendContainer != null){
            // Inflating with attachToRoot false takes layout params from the container without
            // attaching the row; the row is attached explicitly by addView below.
            View view = LayoutInflater.from(this).inflate(R.layout.item_recommend,recommendContainer,false);
            ImageView imageView = view.findViewById(R.id.iv_icon);
            TextView textViewTitle = view.findViewById(R.id.recommend_title);
            TextView textViewContent = view.findViewById(R.id.recommend_content);
            TextView textViewDownload = view.findViewById(R.id.recommend_download);
            imageView.setImageResource(resId);
            textViewTitle.setText(title);
            textViewContent.setText(content);
            // The tag carries the URL to onClick, so one listener can serve every row.
            textViewDownload.setTag(url);
            textViewDownload.setOnClickListener(this);
            recommendContainer.addView(view);
        }

    }

    @Override
    public void onClick(View view) {
        // Only the download view is handled; clicks from any other id do nothing.
        switch (view.getId()){
            case R.id.recommend_download:
                String url = (String) view.getTag();
                ToolUtil.openUrlInBrowser(view.getContext(),url);
                break;
        }
    }
}
