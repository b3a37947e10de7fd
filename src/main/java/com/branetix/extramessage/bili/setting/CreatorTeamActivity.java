/*
 * Shows the creator-team screen. It sets the layout, centers the title and loads a background
 * image into iv_background, chosen by GameManager's current story id.
 */
package com.branetix.extramessage.bili.setting;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.helper.ScreenBackgroundHelper;
import com.branetix.extramessage.bili.manager.GameManager;

public class CreatorTeamActivity  extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creator);
        setTitle(R.string.game_project);
        setTitleBarMode(Gravity.CENTER);
        // The background follows whichever story is current when the screen is created.
        ScreenBackgroundHelper.loadBackground((ImageView) findViewById(R.id.iv_background), GameManager.INSTANCE.getCurrentStoryid());
    }
}
