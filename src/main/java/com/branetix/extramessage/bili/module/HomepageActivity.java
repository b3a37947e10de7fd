/*
 * Shows the player's profile header above a list of log entries, and reacts to login, logout and
 * language events from EventBus. onCreate binds the views, registers for events, builds the header
 * holder and the login popup, then picks the list source from the "request" extra and hands it to
 * a DailyAdapter. refreshUserInfo reads GameManager's local player to set the avatar, name,
 * signature, age line and which login or edit control is visible. onClick uses the cached loggedIn
 * flag to choose between login, the account popup and the profile editor.
 */
package com.branetix.extramessage.bili.module;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.busevents.CallLanguageEvent;
import com.branetix.extramessage.bili.busevents.CallLoginOutEvent;
import com.branetix.extramessage.bili.busevents.CallToRefreshUserInfoEvent;
import com.branetix.extramessage.bili.helper.DialogActivityHelper;
import com.branetix.extramessage.bili.helper.PermissionHelper;
import com.branetix.extramessage.bili.manager.DailyListManager;
import com.branetix.extramessage.bili.manager.DailyLogManager;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.model.PlayerUserInfo;
import com.branetix.extramessage.bili.model.system.daily.DailyAdapter;
import com.branetix.extramessage.bili.model.system.daily.DailyListData;
import com.branetix.extramessage.bili.module.view.AccountView;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.RoundedImageView;
import com.branetix.extramessage.bili.widget.TitleBar;
import com.branetix.extramessage.bili.widget.popup.PopupLogin;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * 游戏主页（日志）
 * </p>
 */
public class HomepageActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_background)
    ImageView ivBackground;
    /*默认标题栏*/
    @BindView(R.id.title_bar_view)
    TitleBar titleBar;
    @BindView(R.id.ll_fill)
    LinearLayout llFill;
    @BindView(R.id.rl_account)
    RelativeLayout rl_account;

    @BindView(R.id.rcv_daily)
    RecyclerView recyclerView;

    /**
     * Created in initViews and read by setupViews, refreshUserInfo and onClick, so it must exist
     * before any of them runs.
     */
    private ViewHolder viewHolder;
    private PopupLogin popupLogin;
    /*登陆状态*/
    private boolean loggedIn;
    /*当前保存的用户头像*/
    private String avatarPath;

    /**
     * Holds the list onCreate chose; initDailyList may remove and insert a header entry in this
     * same list object before the adapter receives it.
     */
    private List<DailyListData> dailyList;
    private DailyAdapter dailyAdapter;

    /*日志脚本的索引*/
    private int request;

    /**
     * Refreshes both the header and the list when an event reports changed user data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallToRefreshUserInfoEvent event) {
        //请求刷新用户信息
        refreshUserInfo();
        refreshDailyList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallLoginOutEvent event) {
        //请求刷新用户信息
        refreshUserInfo();

        // Only a logout marked to clear empties the log list; otherwise the list stays and just
        // the header switches to the logged-out state.
        if(event.isClear()) {
            resetDailyList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallLanguageEvent event) {
        // recreate destroys and rebuilds this activity under the current configuration, so every
        // string and view loads again in the new language.
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        ButterKnife.bind(this);

        // The check avoids a second registration, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // This early value is overwritten when setupViews calls refreshUserInfo.
        loggedIn = GameManager.INSTANCE.getLocalPlayerInfo().hasLogin();

        // initViews must come first, because setupViews reads the viewHolder it creates.
        initViews();
        setupViews();

        //打印日志列表
        DailyLogManager.getInstance().printDailyList();

        //获取脚本
        Intent intent = this.getIntent();
        // -1 is the default when the extra is absent and selects the player's own log from
        // DailyLogManager. Any other value is used as an index into DailyListManager's list sets,
        // so it must be in range.
        request = intent.getIntExtra("request", -1);
        Logger.ds("日志请求码 >> request： " + request);
        if (request == -1) {
            dailyList = DailyLogManager.getInstance().getDailyList();
        } else {
            dailyList = DailyListManager.getInstance().getDailyListSets().get(request).getDlsDatas();
        }

        // On a fresh activity instance dailyAdapter is still null at this point, so initDailyList
        // creates it.
        if (dailyAdapter == null) {
            initDailyList();
        } else {
            dailyAdapter.notifyDataSetChanged();
        }

        //更新游戏进度（）
        DailyListManager.refreshStoryProgress(false);
    }

    /**
     * 添加日志初始化
     */
    private void initDailyList() {
        Logger.ds("日记初始化...");

        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // An empty list gets no header entry; for a non-empty list the loop finds the first item
        // of type -1.
        if (dailyList.size() > 0) {
            int index = -1;
            for (int i = 0; i < dailyList.size(); i++) {
                if (dailyList.get(i).getDailyType() == -1) {
                    index = i;
                    break;
                }
            }

            // The old type -1 entry is removed before a new one goes in at index 0, so repeated
            // runs on the same list don't stack them. Example: [A, H, B], with H of type -1,
            // becomes [new H, A, B].
            if (index != -1) {
                dailyList.remove(index);
            }

            DailyListData dailyListData = new DailyListData();
            dailyListData.setDailyType(-1);
            dailyList.add(0, dailyListData);
        }

        // Each call builds a new adapter, which replaces the previous one on the RecyclerView.
        dailyAdapter = new DailyAdapter(this, dailyList);
        recyclerView.setAdapter(dailyAdapter);
    }

    private void resetDailyList() {
        // Clears the list DailyLogManager returns, then reads it again. If that read gives an
        // empty list, initDailyList adds no header and the adapter shows nothing.
        DailyLogManager.getInstance().getDailyList().clear();
        dailyList = DailyLogManager.getInstance().getDailyList();
        initDailyList();
        dailyAdapter.notifyDataSetChanged();
    }

    /**
     * This only re-reads the list and notifies. Unlike initDailyList, it does not insert the
     * type -1 item.
     */
    private void refreshDailyList() {
        Logger.ds("刷新当前日记界面...");
        dailyList = DailyLogManager.getInstance().getDailyList();
        dailyAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        titleBar.setTitle("我的主页");
        titleBar.setTitleBarMode(19);

        // The holder binds from the whole decor view, so its ids are found anywhere in the window.
        viewHolder = new ViewHolder(getWindow().getDecorView());
        popupLogin = new PopupLogin(this);
    }

    private void setupViews() {
        //刷新头像
        refreshUserInfo();

        // Widens the tap area of the edit and login controls by 30 on each side through UIHelper.
        UIHelper.expandViewTouchDelegate(viewHolder.rl_edit, 30, 30, 30, 30);
        UIHelper.expandViewTouchDelegate(viewHolder.tvLogin, 30, 30, 30, 30);

        // All four views send their taps to onClick below, which switches on the view id.
        UIHelper.setViewsClickListener(this, viewHolder.tvLogin, viewHolder.rl_edit, viewHolder.ivAvatar, rl_account);

        //设置背景
        setStoryImage(ivBackground);

        //申请读写权限动态框
        showPermissionDialog();

        // Runs last in setup, so any overlay-permission prompt starts only after the header,
        // listeners and background are in place.
        checkFloatWindow();
    }

    /**
     * 刷新用户信息与头像
     */
    private void refreshUserInfo() {
        PlayerUserInfo userInfo = GameManager.INSTANCE.getLocalPlayerInfo();
        // Re-reading the login state here keeps the choices onClick makes in step with the latest
        // event.
        loggedIn = userInfo.hasLogin();
        // Any exception in the avatar branch falls back to the default icon. For example, a null
        // avatar path makes new File throw a NullPointerException, which lands in the catch.
        try {
            if (loggedIn) {
                File mAvatarTmpFile = new File(userInfo.getUserAvatarPath());
                // Shows the stored file only if it still exists on disk. avatarPath records the
                // file's absolute path, or null when the default icon is shown.
                if (mAvatarTmpFile.exists()) {
                    String file = mAvatarTmpFile.getAbsolutePath();
                    Logger.d("loadPlayerInfo:头像的路径: " + file);
                    avatarPath = file;
                    GlideImageLoader.getInstance().displayImageWithTimestamp(avatarPath, viewHolder.ivAvatar, true);
                } else {
                    avatarPath = null;
                    GlideImageLoader.getInstance().displayFileImageCached(R.drawable.icon_user_default, viewHolder.ivAvatar, true);
                }
            } else {
                avatarPath = null;
                GlideImageLoader.getInstance().displayFileImageCached(R.drawable.icon_user_default, viewHolder.ivAvatar, true);
            }
        } catch (Exception e) {
            avatarPath = null;
            GlideImageLoader.getInstance().displayFileImageCached(R.drawable.icon_user_default, viewHolder.ivAvatar, true);
        }

        // Exactly one of these two controls is visible: a logged-in player sees edit, a logged-out
        // player sees login.
        viewHolder.rl_edit.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        viewHolder.tvLogin.setVisibility(loggedIn ? View.GONE : View.VISIBLE);

        //设置昵称
        String name = userInfo.getShowNickname(true);
        viewHolder.tvUserName.setText(name);
        //设置个性签名
        if (loggedIn) {
            String sign = userInfo.getSignature();
            // An empty stored signature falls back to the game_signature resource, the same text
            // shown when logged out.
            if (StringUtil.isEmpty(sign)) {
                sign = StringUtil.getResourceString(R.string.game_signature);
            }
            viewHolder.tvUserComment.setText(sign);
        } else {
            viewHolder.tvUserComment.setText(StringUtil.getResourceString(R.string.game_signature));
        }
        //设置性别年龄
        if (loggedIn) {
            String showGender = userInfo.getShowGender();
            String showAge = userInfo.getShowAge();
            // Gender and age are formatted into the user_info resource string; when logged out,
            // the line is left blank.
            viewHolder.tvSexAge.setText(StringUtil.getResourceStringAndFormat(R.string.user_info, showGender, showAge));
        } else {
            viewHolder.tvSexAge.setText("");
        }
    }

    /**
     * 申请权限动态框对话
     */
    private void showPermissionDialog() {
        // Only installs the settings listener; nothing in this method shows a dialog.
        DialogActivityHelper.setSettingsListener(new DialogActivityHelper.SettingsDialogListener() {
            @Override
            public void onSettingsClick() {
                Intent settingsIntent = new Intent();
                // Opens the system app-details screen for this package, addressed by a package:
                // URI built from getPackageName. FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                settingsIntent.setData(uri);
                startActivity(settingsIntent);
            }

            @Override
            public void onCancelClick() {
                Logger.d("onCloseNow: noting to do");
            }
        });
    }

    /**
     * 悬浮窗检测
     */
    private void checkFloatWindow() {
        String manufacturer = Build.MANUFACTURER;
        Logger.d(">> handleMessage:\t\t\t手机品牌: " + Build.MODEL + "\t\t\t手机厂商: " + Build.MANUFACTURER);

        //判断是否开启悬浮窗
        switch (ToolUtil.getManufacturerCode(manufacturer)) {
            case 0:
                Logger.d("onFloatWindowTips: 华为 nothing to do...");
                break;
            case 1:
            case 2:
                //nothing to do
                break;
            case 3:
            case 4:
                Logger.d("Other onFloatWindowTips: 去申请开启悬浮窗");
                showAlertWindow();
                break;
            case -1:
                Logger.d("onFloatWindowTips: -1 ");
                break;
        }
    }

    /**
     * 悬浮窗申请
     */
    private void showAlertWindow() {
        //是否打开了悬浮窗权限
        if (!ToolUtil.isFloatWindowOpAllowed(this)) {
            Logger.d("showAlertWindow: 悬浮窗没开");
            // The dialog activity receives type, title and content nested in one Bundle under the
            // key "bundle", not as top-level extras.
            Intent alertIntent = new Intent(this, DialogActivityHelper.class);
            Bundle bundle = new Bundle();
            String title = getString(R.string.dialog_alert_window_tiltle);
            String content = getString(R.string.dialog_alert_window_content);
            bundle.putString("type", "isFloatWindow");
            bundle.putString("title", title);
            bundle.putString("content", content);
            alertIntent.putExtra("bundle", bundle);
            startActivity(alertIntent);
        } else {
            Logger.d("showAlertWindow: 悬浮窗开了");
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // finish closes this screen after the base class has handled the back click.
        finish();
    }

    @Override
    public void onSecondButtonClick() {
        super.onSecondButtonClick();
        // The title bar's second button opens the settings screen.
        ActivityLauncher.startToSettingMoreActivity(HomepageActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_account:
                // When logged in, a tap on the account area opens AccountView anchored to it. When
                // logged out, it requests storage permission and starts the login flow.
                if (loggedIn) {
                    AccountView accountView = new AccountView(this);
                    accountView.showPopupWindow(rl_account);
                } else {
                    //登陆
                    requestStoragePermission();
                    popupLogin.loginWithSdk();
                }
                break;
            case R.id.iv_avatar:
                // When logged out, the avatar starts login and breaks. When logged in there is no
                // break, so control falls into the rl_edit case and opens the profile editor.
                if (!loggedIn) {
                    //登陆
                    requestStoragePermission();
                    popupLogin.loginWithSdk();
                    break;
                }
            case R.id.rl_edit:
                //编辑修改资料
                ActivityLauncher.startToPlayerInfoEditActivity(this);
                break;
            case R.id.tv_login:
                requestStoragePermission();
                popupLogin.loginWithSdk();
                break;
            case R.id.iv_question:
                ToastUtil.showToastShort("日志帮助-暂时未行");
                break;
        }
    }

    /**
     * Passes request code 8 to PermissionHelper. The granted callback is empty, so a grant
     * triggers no further step here.
     */
    public void requestStoragePermission() {
        //动态申请权限
        PermissionHelper.requestPermission(HomepageActivity.this, 8,
                new PermissionHelper.PermissionGrantedListener() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 控件类
     */
    static class ViewHolder {
        @BindView(R.id.iv_avatar)
        RoundedImageView ivAvatar;
        @BindView(R.id.tv_user_name)
        TextView tvUserName;
        @BindView(R.id.tv_sex_age)
        TextView tvSexAge;
        @BindView(R.id.tv_user_comment)
        TextView tvUserComment;
        @BindView(R.id.rl_user_main)
        RelativeLayout rlUserMain;
        @BindView(R.id.tv_login)
        TextView tvLogin;
        @BindView(R.id.iv_edit)
        ImageView ivEdit;
        @BindView(R.id.rl_edit)
        RelativeLayout rl_edit;

        /**
         * Keeps the root passed in, which initViews supplies as the window's decor view.
         */
        View rootView;

        ViewHolder(View rootView) {
            // ButterKnife.bind finds HomepageActivity$ViewHolder_ViewBinding for this class and
            // fills the annotated fields from rootView.
            ButterKnife.bind(this, rootView);
            this.rootView = rootView;
        }
    }
}
