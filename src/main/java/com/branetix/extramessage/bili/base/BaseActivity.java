/*
 * Base screen for the app's activities. It registers with the default EventBus so that a
 * CallToShowLoginEvent can open a login window. It reports lifecycle events to UMGameAgent and
 * TyrantdbGameTracker, and it pauses or restores background music when the app goes to or returns
 * from the background. Music handling runs through pendingMusicResume, which onStop sets when
 * another package owns the top task and the next onResume consumes. A stored "isFirstResume" flag
 * is cleared by onUserLeaveHint and restored by onResume and onDestroy, so returning after leaving
 * the app triggers an immediate heartbeat. Calling setContentView(int) wires the layout's title
 * bar to overridable click hooks.
 */
package com.branetix.extramessage.bili.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.base.interfaces.MultiClickListener;
import com.branetix.extramessage.bili.busevents.CallToShowLoginEvent;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.helper.ScreenBackgroundHelper;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.HeartBeatManager;
import com.branetix.extramessage.bili.manager.MusicManager;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.widget.TitleBar;
import com.branetix.extramessage.bili.widget.popup.PopupLogin;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.zenlelix.tyrantdb.TyrantdbGameTracker;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity的基类
 */
public class BaseActivity extends Activity implements ResponseListener {

    /**
     * Becomes true once onStop sees the app behind another package. The next onResume then cancels
     * notifications and sets it back to false.
     */
    protected boolean pendingMusicResume = false;

    /** 标题栏 */
    protected TitleBar titleBar;
    /**
     * Created on the first CallToShowLoginEvent and reused afterwards, so repeated events show the
     * same window.
     */
    PopupLogin loginPopup;
    private ImageView storyImage;

    /**
     * 用于响应EventBus的事件的方法
     *
     * @param event 要响应的事件。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallToShowLoginEvent event) {
        if (loginPopup == null) {
            loginPopup = new PopupLogin(this);
        }
        loginPopup.showPopupWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps EventBus from throwing on a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        UMGameAgent.init(this);
        UMGameAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_GAME);
        Logger.ds("onCreate-activityName: " + this.getClass().getSimpleName());
        EXmsgApp.activities.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置后台音乐
        UMGameAgent.onResume(this);
        TyrantdbGameTracker.onResume(this);
        // When the "background_music_on_lock" preference is true, music is left paused on resume.
        // A missing preference counts as false.
        boolean isOnKeyLockScreen = PrefsStore.getBoolean("background_music_on_lock", false);
        if (!isOnKeyLockScreen) {
            Logger.ds("不是黑屏状态，可以恢复音乐播放了");
            MusicManager.INSTANCE.setBackgroundMusicOnResume();
        } else {
            Logger.ds("黑屏状态，不可以恢复音乐播放");
        }

        // Runs after the music restore, so a return from the background both restarts music and
        // clears all of the app's notifications.
        if (pendingMusicResume) {
            resumeFromBackground();
            pendingMusicResume = false;
        }

        // Defaults to true, so only an explicit false written by onUserLeaveHint triggers the
        // heartbeat. Writing true back makes it fire once per leave-and-return.
        boolean isFirstResume = PrefsStore.getBoolean("isFirstResume", true);
        if (!isFirstResume) {
            Logger.d(">> onResume: 检测用户多设备登录");
            HeartBeatManager.INSTANCE.startHeartBeatNow();
            PrefsStore.putBoolean("isFirstResume", true);
        }

        Logger.ds("BaseActivity#onResume: " + this.getClass().getSimpleName());

        // Once the local player has logged in, a login window left open by an earlier event is
        // closed on resume.
        if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
            if (loginPopup != null && loginPopup.isShowing()) {
                Logger.ds("隐藏基类登录框...");
                loginPopup.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
        Logger.ds("BaseActivity#onPause: " + this.getClass().getSimpleName());
    }

    /**
     * 检测 APP 是否进入后台，进入后台时暂停背景音乐
     */
    @Override
    protected void onStop() {
        super.onStop();
        TyrantdbGameTracker.onStop(this);
        // Only a top task owned by another package marks the app as backgrounded. Moving between
        // this app's own activities leaves the flag unchanged, and music keeps playing.
        if (isAppInBackground()) {
            pendingMusicResume = true;
        }

        if (pendingMusicResume) {
            MusicManager.INSTANCE.pauseBackgroundMusic();
        }
        Logger.ds("BaseActivity#onStop: " + this.getClass().getSimpleName());
    }

    /**
     * 系统按返回键
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 按物理按键
     *
     * @param keyCode 按键码
     * @param event   按键事件
     * @return 按下键即执行。 true：拦截，则不响应按键事件分发； false：不拦截，执行按键事件分发。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // HeartBeatManager.INSTANCE and the preference are shared. Destroying any one screen
        // therefore stops the heartbeat and restores the flag's default for every screen.
        HeartBeatManager.INSTANCE.stopHeartBeat();
        PrefsStore.putBoolean("isFirstResume", true);
        Logger.ds("BaseActivity#onDestroy: " + this.getClass().getSimpleName());
    }

    /**
     * 初始化 Content View
     *
     * @param resourceId 布局资源Id
     */
    @Override
    public void setContentView(int resourceId) {
        // Only the int-resource overload is overridden, so a layout set through another
        // setContentView overload gets no title bar wiring.
        super.setContentView(resourceId);
        initTitleBar();
    }

    //<----------------------------标题栏接口管理------------------------------
    private void initTitleBar() {
        // A subclass may assign titleBar before this runs. A layout without R.id.title_bar_view
        // leaves it null, which turns every title setter below into a no-op.
        if (titleBar == null) {
            titleBar = (TitleBar) findViewById(R.id.title_bar_view);
        }

        if (titleBar != null) {
            // Taps on the bar go through a MultiClickListener to onTitleBarMultiClick or
            // onTitleBarSingleClick, which are both empty by default.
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
            // method of this activity, so subclasses only override those methods.
            titleBar.setOnTitleBarClickListener(titleBarListener);
        }
    }

    protected void resumeFromBackground() {
        cancelAllNotifications();
    }

    /**
     * Cancels every notification this app has posted. Any exception, for example a missing
     * service, is printed and ignored.
     */
    protected void cancelAllNotifications() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击Title按钮，下层子类继承该方法
     */
    public void onBackClick() {
        // The default title-bar back action closes the screen.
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
        // A resource id of 0 is ignored, and without a title bar this does nothing.
        if (titleBar != null && resId != 0) {
            titleBar.setTitle(resId);
        }
    }

    public void showTitle(String title) {
        // A null or empty string leaves the current title unchanged.
        if (titleBar != null && !TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
    }

    /**
     * 设置标题栏模式
     *
     * @param titleBarMode 参加TitleBar的模式
     */
    public void setTitleBarMode(final int titleBarMode) {
        if (titleBar != null) {
            titleBar.setTitleBarMode(titleBarMode);
        }
    }

    /**
     * 设置标题栏背景资源
     *
     * @param titleBarBackground 标题栏背景资源Id
     */
    public void setTitleBarBackground(final int titleBarBackground) {
        if (titleBar != null) {
            titleBar.setTitleBarBackground(titleBarBackground);
        }
    }

    private boolean isAppInBackground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the front one, and compares its top activity's package with
        // ours. An empty list counts as foreground.
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
        if (!task.isEmpty()) {
            ComponentName topActivity = task.get(0).topActivity;
            return !topActivity.getPackageName().equals(getPackageName());
        }

        return false;
    }
    ///----------------------------标题栏接口管理---------------------------->

    protected void setStoryImage(ImageView iv) {
        // Keeps the view and, when it is not null, loads the background for GameManager's current
        // story id into it.
        this.storyImage = iv;
        if (this.storyImage != null) {
            ScreenBackgroundHelper.loadBackground(storyImage, GameManager.INSTANCE.getCurrentStoryid());
        }
    }

    /**
     * The ResponseListener callbacks are empty here; subclasses override the ones they need.
     */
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
     * Each instance gets its own listener, and the View sender is not passed on.
     */
    private TitleBar.TitleBarClickListener titleBarListener = new TitleBar.TitleBarClickListener() {

        @Override
        public void onThirdButtonClick(View sender) {
            BaseActivity.this.onThirdButtonClick();

        }

        @Override
        public void onSecondButtonClick(View sender) {
            BaseActivity.this.onSecondButtonClick();
        }

        @Override
        public void onFirstButtonClick(View sender) {
            BaseActivity.this.onFirstButtonClick();

        }

        @Override
        public void onBackClick(View sender) {
            BaseActivity.this.onBackClick();
        }

    };

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Runs when the user chooses to leave, for example with Home. Storing false here is what
        // makes the next onResume start the heartbeat.
        boolean isFistResume = PrefsStore.getBoolean("isFirstResume", true);
        if (isFistResume) {
            Logger.d("onUserLeaveHint: ...... 设置不是第一次resume");
            PrefsStore.putBoolean("isFirstResume", false);
        }
    }
}
