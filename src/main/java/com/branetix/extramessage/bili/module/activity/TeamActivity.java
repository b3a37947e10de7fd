/*
 * Shows one of three layouts chosen by the story id that GameManager reports as current. The id is
 * read once in onCreate, and showStoryLayout makes exactly one layout visible for the ids it
 * knows.
 */
package com.branetix.extramessage.bili.module.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.util.Logger;

public class TeamActivity extends BaseActivity {

    private RelativeLayout allLayout;
    private RelativeLayout s4Layout;
    private RelativeLayout s5Layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        setTitleBarMode(17);
        showTitle("异次元通讯");

        allLayout = (RelativeLayout) findViewById(R.id.rl_all);
        s4Layout = (RelativeLayout) findViewById(R.id.rl_s4);
        s5Layout = (RelativeLayout) findViewById(R.id.rl_s5);

        // A null id would make the string switch below throw NullPointerException.
        String storyid = GameManager.INSTANCE.getCurrentStoryid();
        Logger.ds("--当前所在章节: " + storyid);
        showStoryLayout(storyid);
    }

    private void showStoryLayout(String storyId) {
        // Ids "1", "2", "3", "1.1" and "2.1" all show the shared layout, while "4" and "5" each
        // get their own; for example, "2.1" shows allLayout only. Any other id changes no
        // visibility and leaves the layout as inflated.
        switch (storyId) {
            case "1.1":
            case "2.1":
            case "1":
            case "2":
            case "3":
                allLayout.setVisibility(View.VISIBLE);
                s4Layout.setVisibility(View.GONE);
                s5Layout.setVisibility(View.GONE);
                break;
            case "4":
                allLayout.setVisibility(View.GONE);
                s4Layout.setVisibility(View.VISIBLE);
                s5Layout.setVisibility(View.GONE);
                break;
            case "5":
                allLayout.setVisibility(View.GONE);
                s4Layout.setVisibility(View.GONE);
                s5Layout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
