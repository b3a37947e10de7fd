/*
 * Base for FragmentActivity screens, with the same title-bar wiring, notification clearing and
 * UMGameAgent reporting as BaseActivity but simpler music handling. Every onResume restores
 * background music without a lock-screen check. onStop only records that another package owns the
 * top task, and the next onResume then cancels all notifications. This class has no EventBus,
 * login window or heartbeat handling.
 */
package com.branetix.extramessage.bili.base;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.base.interfaces.MultiClickListener;
import com.branetix.extramessage.bili.manager.MusicManager;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.List;

/**
 * Activity的基类
 */
public class BaseFragmentActivity extends FragmentActivity implements
        ResponseListener {

    /**
     * Set in onStop when the app goes behind another package. The next onResume cancels
     * notifications and clears it.
     */
    protected boolean pendingMusicResume = false;

    /** 标题栏 */
    protected TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UMGameAgent.init(this);
        UMGameAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_GAME);
        Logger.getInstance().info("activityName", this.getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置后台音乐
        UMGameAgent.onResume(this);
        // Runs on every resume, before the pending check.
        MusicManager.INSTANCE.setBackgroundMusicOnResume();
        if (pendingMusicResume) {
            resumeFromBackground();
            pendingMusicResume = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
    }

    /**
     * 检测 APP 是否进入后台
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Music is not paused here; only the flag is set.
        if (isAppInBackground()) {
            pendingMusicResume = true;
        }
    }

    /**
     * 初始化 Content View
     *
     * @param resourceId 布局资源Id
     */
    @Override
    public void setContentView(int resourceId) {
        // Only this int-resource overload triggers the title bar wiring.
        super.setContentView(resourceId);
        initTitleBar();
    }

    //<----------------------------标题栏接口管理------------------------------
    private void initTitleBar() {
        // If the layout has no R.id.title_bar_view, titleBar stays null and setTitle does nothing.
        if (titleBar == null) {
            titleBar = (TitleBar) findViewById(R.id.title_bar_view);
        }

        if (titleBar != null) {
            titleBar.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick() {
                    onTitleBarMultiClick();
                }

                @Override
                public void onSingleClick() {
                    onTitleBarSingleClick();
                }
            });

            // Button clicks go to titleBarListener, which forwards each one to the same-named
            // overridable method below.
            titleBar.setOnTitleBarClickListener(titleBarListener);
        }
    }

    protected void resumeFromBackground() {
        cancelAllNotifications();
    }

    /**
     * Cancels all notifications this app has posted. Exceptions are printed and swallowed.
     */
    protected void cancelAllNotifications() {
        try {
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击Title按钮，下层子类继承该方法
     */
    public void onBackClick() {
        // The default back action closes the screen; subclasses can override it.
        finish();
    }

    /**
     * 点击Title第一个按钮，下层子类继承该方法
     */
    public void onFirstButtonClick() {

    }

    /**
     * 点击Title第二个按钮，下层子类继承该方法
     */
    public void onSecondButtonClick() {

    }

    /**
     * 点击Title第三个按钮，下层子类继承该方法
     */
    public void onThirdButtonClick() {

    }

    public void onTitleBarSingleClick() {
    }

    public void onTitleBarMultiClick() {
    }

    /**
     * 设置Title栏的标题
     *
     * @param resId 标题的资源Id
     */
    @Override
    public void setTitle(int resId) {
        // A zero resource id or a missing title bar leaves the title unchanged.
        if (titleBar != null && resId != 0) {
            titleBar.setTitle(resId);
        }
    }

    private boolean isAppInBackground() {

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one running task. An empty list is treated as foreground; otherwise the
        // top activity's package decides.
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
        if (!task.isEmpty()) {
            ComponentName topActivity = task.get(0).topActivity;
            return !topActivity.getPackageName().equals(getPackageName());
        }

        return false;
    }
    ///----------------------------标题栏接口管理---------------------------->

    @Override
    public void onStart(ApiResponse response) {
    }

    @Override
    public void onFailure(ApiResponse response) {
    }

    @Override
    public void onSuccess(ApiResponse response) {
    }

    /**
     * Bridges TitleBar's button callbacks to this activity's methods and does not pass on the View
     * argument.
     */
    private TitleBar.TitleBarClickListener titleBarListener = new TitleBar.TitleBarClickListener() {

        @Override
        public void onThirdButtonClick(View sender) {
            BaseFragmentActivity.this.onThirdButtonClick();

        }

        @Override
        public void onSecondButtonClick(View sender) {
            BaseFragmentActivity.this.onSecondButtonClick();
        }

        @Override
        public void onFirstButtonClick(View sender) {
            BaseFragmentActivity.this.onFirstButtonClick();

        }

        @Override
        public void onBackClick(View sender) {
            BaseFragmentActivity.this.onBackClick();
        }

    };
}
