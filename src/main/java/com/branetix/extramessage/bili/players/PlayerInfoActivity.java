/*
 * Shows the local player's profile screen: avatar, nickname, gender and age, plus entries for
 * login, editing, feedback, sharing, gift codes and settings. onCreate registers on EventBus,
 * builds the views and loads the unread feedback count. refreshUserInfo re-reads the player from
 * GameManager whenever login state or profile data may have changed, including on bus events. A
 * bottom panel starts pushed down by maxTranslation, and dispatchTouchEvent captures touches until
 * the panel has been dragged or animated up to offset 0; after that, touches pass through
 * normally. The loggedIn field is shared by refreshUserInfo and onClick.
 */
package com.branetix.extramessage.bili.players;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.busevents.CallLanguageEvent;
import com.branetix.extramessage.bili.busevents.CallLoginOutEvent;
import com.branetix.extramessage.bili.busevents.CallToRefreshUserInfoEvent;
import com.branetix.extramessage.bili.helper.DialogActivityHelper;
import com.branetix.extramessage.bili.helper.ShareMenuHandler;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.model.FeedbackExtInfo;
import com.branetix.extramessage.bili.model.PlayerUserInfo;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.RoundedImageView;
import com.branetix.extramessage.bili.widget.TitleBar;
import com.branetix.extramessage.bili.widget.popup.PopupLogin;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerInfoActivity extends BaseActivity implements View.OnClickListener {

  private PlayerInfoViewHolder viewHolder;

  /**
   * 登录弹窗
   */
  private PopupLogin sdkLoginPopup;

  /**
   * 分享菜单/窗口
   */
  private ShareMenuHandler shareHelper;

  /**
   * The panel rises this far and comes back once when the screen opens.
   */
  private static final float bounceDistance = UIHelper.dipToPx(20);

  /**
   * Reloading the profile on these events makes login, logout and edits made on other screens show
   * up here.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(CallToRefreshUserInfoEvent event) {
    refreshUserInfo();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(CallLoginOutEvent event) {
    refreshUserInfo();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(CallLanguageEvent event) {
    // A language change rebuilds the whole activity, so every string resource is loaded again.
    recreate();
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_player_info);
    // The guard keeps a second registration off the same instance; onDestroy unregisters.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    loggedIn = GameManager.INSTANCE.getLocalPlayerInfo().hasLogin();
    initViews();
    loadFeedbackInfo();
    setupSettingsDialogListener();
    checkFloatWindowPermission();
  }

  private void setupSettingsDialogListener() {
    // The settings callback opens this app's page in the system application details settings,
    // where the user can change permissions.
    DialogActivityHelper.setSettingsListener(new DialogActivityHelper.SettingsDialogListener() {
      @Override
      public void onSettingsClick() {
        // 跳转到设置
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
      }

      @Override
      public void onCancelClick() {
        Logger.d("onCloseNow: noting to do");
      }
    });
  }

  private void checkFloatWindowPermission() {
    Logger.d(">> handleMessage:\t\t\t手机品牌: " + android.os.Build.MODEL);
    Logger.d(">> handleMessage:\t\t\t手机厂商: " + android.os.Build.MANUFACTURER);
    // Only manufacturer codes 3 and 4 lead to the floating window prompt; code 0 and every other
    // code only log.
    switch (ToolUtil.getManufacturerCode(Build.MANUFACTURER)) {
      case 0: {
        Logger.d("onFloatWindowTips: 华为 nothing to do...");
        break;
      }
      case 3:
      case 4: {
        Logger.d("Other onFloatWindowTips: 去申请开启悬浮窗");
        showFloatWindowAlert();
        break;
      }
      default:
        break;
    }
  }

  private boolean loggedIn;

  /**
   * 显示没有开启悬浮窗提示
   */
  private void showFloatWindowAlert() {
    // The dialog activity is started only when the floating window permission is missing, and the
    // "type" value tells it which dialog to build.
    if (!ToolUtil.isFloatWindowOpAllowed(this)) {
      Logger.d("showAlertWindow: 悬浮窗没开");
      Intent intent = new Intent(PlayerInfoActivity.this, DialogActivityHelper.class);
      Bundle bundle = new Bundle();
      String title = getString(R.string.dialog_alert_window_tiltle);
      String content = getString(R.string.dialog_alert_window_content);
      bundle.putString("type", "isFloatWindow");
      bundle.putString("title", title);
      bundle.putString("content", content);
      intent.putExtra("bundle", bundle);
      startActivity(intent);
    } else {
      Logger.d("showAlertWindow: 悬浮窗开了");
    }
  }

  /**
   * 加载反馈信息
   */
  private void loadFeedbackInfo() {
    // 从后台获取未读消息
    FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
      public void onSuccess(int count) {
        final String ORIGIN_STRING = StringUtil.getResourceString(R.string.other_feedback);
        String content = " (" + String.valueOf(count) + ") ";
        // A positive count is appended in brackets and highlighted. For example, 3 unread gives
        // the label followed by " (3) " with that part colored; zero shows the plain label.
        if (count > 0) {
          viewHolder.feedbackText.setText(StringUtil.highLightKeyWord(content,
              UIHelper.getResourceColor(R.color.ali_feedback_red), ORIGIN_STRING + content));
        } else {
          viewHolder.feedbackText.setText(ORIGIN_STRING);
        }
      }

      public void onError(int code, String info) {
        // 在回调中接收错误信息
        if (!TextUtils.isEmpty(info)) {
          viewHolder.feedbackText.setText(R.string.other_feedback);
        }
      }
    });

    // 设置应用扩展信息
    try {
      // The app extension info is sent separately from the unread query; a JSON failure is only
      // printed and does not stop the screen.
      JSONObject info = FeedbackExtInfo.createFeedbackToJSONObj();
      if (info != null) {
        FeedbackAPI.setAppExtInfo(info);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void initViews() {
    viewHolder = new PlayerInfoViewHolder(getWindow().getDecorView());
    refreshUserInfo();
    shareHelper = new ShareMenuHandler(this);
    sdkLoginPopup = new PopupLogin(this);
    UIHelper.setViewsClickListener(this,
        viewHolder.loginButton, viewHolder.settingLayout, viewHolder.editButton, viewHolder.avatarImage,
        viewHolder.discussLayout, viewHolder.feedbackLayout, viewHolder.shareLayout, viewHolder.ticketLayout);
    setTitleBarMode(17);
    // The panel starts offset by the screen height minus 205 dp, 50 dp and the status bar. For
    // example, a 1920 px screen at 3x density with a 72 px status bar gives 1920 - 615 - 150 - 72
    // = 1083 px.
    maxTranslation = UIHelper.getScreenHeightPix(this) - UIHelper.dipToPx(205) - UIHelper.dipToPx(50) - UIHelper
        .getStatusBarHeight(this);
    viewHolder.fillView.setTranslationY(maxTranslation);
    // Widens the small edit icon's touch area by 50 on each side.
    UIHelper.expandViewTouchDelegate(viewHolder.editButton, 50, 50, 50, 50);
    setStoryImage(viewHolder.backgroundImage);
    playBounceAnimation();
  }

  private void refreshUserInfo() {
    PlayerUserInfo localPlayerInfo = GameManager.INSTANCE.getLocalPlayerInfo();
    loggedIn = localPlayerInfo.hasLogin();
    // 加载头像
    try {
      if (loggedIn) {
        File file = new File(localPlayerInfo.getUserAvatarPath());
        if (file.exists()) {
          Logger.d("loadPlayerInfo:头像的路径: " + file.getAbsolutePath());
          GlideImageLoader.getInstance().displayImageWithTimestamp(file.getAbsolutePath(), viewHolder.avatarImage,
              true);
        } else {
          GlideImageLoader.getInstance().displayFileImageCached(R.drawable.unknow_miko_avatar, viewHolder.avatarImage,
              true);
        }
      } else {
        GlideImageLoader.getInstance().displayFileImageCached(R.drawable.unknow_miko_avatar, viewHolder.avatarImage,
            true);
      }
    } catch (Exception e) {
      GlideImageLoader.getInstance().displayFileImageCached(R.drawable.unknow_miko_avatar, viewHolder.avatarImage,
          true);
    }
    // 更新编辑按钮的样式
    viewHolder.editButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    // 根据是否已登录，更新登录按钮样式
    viewHolder.loginButton.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    // 更新用户信息（昵称、年龄、性别）
    viewHolder.nicknameText.setText(localPlayerInfo.getShowNickname(true));
    // Gender and age appear only for a logged-in player; otherwise the line is cleared.
    if (loggedIn) {
      viewHolder.genderAgeText.setText(StringUtil.getResourceStringAndFormat(R.string.user_info, localPlayerInfo
          .getShowGender(), localPlayerInfo.getShowAge()));
    } else {
      viewHolder.genderAgeText.setText("");
    }
  }

  /**
   * 装载UserInfoViewHolder,以便使用
   */
  class PlayerInfoViewHolder {
    View rootView;
    // 背景图
    ImageView backgroundImage;
    // 标题栏
    TitleBar titleBar;
    // 头像
    RoundedImageView avatarImage;
    // 用户名
    TextView nicknameText;
    // 性别 年龄
    TextView genderAgeText;
    // 个性签名
    TextView signatureText;
    // 登录按钮
    TextView loginButton;
    // 意见反馈，当有新消息提醒时，需要改变该TextView的内容
    TextView feedbackText;

    // 留言厅
    LinearLayout discussLayout;
    // 分享给朋友
    LinearLayout shareLayout;
    // 礼券
    LinearLayout ticketLayout;
    // 意见反馈
    LinearLayout feedbackLayout;
    // 游戏设置
    LinearLayout settingLayout;
    // 可上移的底部区域
    LinearLayout fillView;
    // 编辑详细数据按钮
    ImageView editButton;

    public PlayerInfoViewHolder(View view) {
      rootView = view;
      backgroundImage = (ImageView) view.findViewById(R.id.iv_background);
      titleBar = (TitleBar) view.findViewById(R.id.title_bar_view);
      avatarImage = (RoundedImageView) view.findViewById(R.id.iv_avatar);
      nicknameText = (TextView) view.findViewById(R.id.tv_user_name);
      genderAgeText = (TextView) view.findViewById(R.id.tv_sex_age);
      signatureText = (TextView) view.findViewById(R.id.tv_signture);
      loginButton = (TextView) view.findViewById(R.id.tv_login);
      feedbackText = (TextView) view.findViewById(R.id.tv_feedback_text);
      discussLayout = (LinearLayout) view.findViewById(R.id.layout_discuss);
      shareLayout = (LinearLayout) view.findViewById(R.id.layout_share_to_friend);
      ticketLayout = (LinearLayout) view.findViewById(R.id.layout_ticket);
      feedbackLayout = (LinearLayout) view.findViewById(R.id.layout_feedback);
      settingLayout = (LinearLayout) view.findViewById(R.id.layout_setting);
      fillView = (LinearLayout) view.findViewById(R.id.v_fill);
      editButton = (ImageView) view.findViewById(R.id.iv_edit);
    }
  }

  public void onClick(View view) {
    switch (view.getId()) {
      // 如果未登录，则提示用户去登录；已登录，则去编辑资料
      case R.id.iv_avatar:
        // In the logged-in case there is no break, so an avatar click falls through to the edit
        // case and opens the edit screen. Logged out, it opens the SDK login instead.
        if (!loggedIn) {
          sdkLoginPopup.loginWithSdk();
          break;
        }
      case R.id.iv_edit:
        // 显示编辑界面
        ActivityLauncher.startToPlayerInfoEditActivity(this);
        break;
      case R.id.tv_login:
        sdkLoginPopup.loginWithSdk();
        break;
      case R.id.layout_ticket:
        // Login state is read from GameManager directly here rather than from the loggedIn field.
        if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
          ActivityLauncher.startToGiftCodeExchangeActivity(this);
        } else {
          showLoginThenExchange();
        }
        break;
      case R.id.layout_feedback:
        // 点击了意见反馈 重置意见反馈的红点通知
        viewHolder.feedbackText.setText(R.string.other_feedback);
        // 打开意见反馈
        FeedbackAPI.openFeedbackActivity();
        break;
      case R.id.layout_discuss:
        ToolUtil.visitorUmengEventStatistics(this, "discuss_game");
        ToolUtil.discussGame(this);
        break;
      case R.id.layout_share_to_friend:
        shareHelper.showPopup();
        break;
      case R.id.layout_setting:
        ActivityLauncher.startToSettingActivity(this);
        break;
      default:
        break;
    }
  }

  private void showLoginThenExchange() {
    // A separate popup is used so its callback can open the exchange after login. sdkLoginPopup gets
    // no callback.
    final PopupLogin loginPopup = new PopupLogin(this);
    // On success the profile is refreshed before the exchange screen opens; a failed login does
    // nothing.
    loginPopup.setCallback(new PopupLogin.LoginCallback() {
      public void onSuccess() {
        refreshUserInfo();
        Logger.d("onSuccess: 更新登录信息");
        ActivityLauncher.startToGiftCodeExchangeActivity(PlayerInfoActivity.this);
      }

      public void onFailure() {

      }
    });
    loginPopup.loginWithSdk();
  }

  /**
   * 总共上移的距离
   */
  private int maxTranslation;
  private float touchStartY = 0;

  /**
   * While the panel is still offset, every touch is consumed here and never reaches child views. A
   * move sets the offset from the distance since ACTION_DOWN: with maxTranslation 1083, a 300 px
   * upward drag calls moveContent(-300) and leaves the offset at 783. Once the offset is 0, events
   * go to super as usual.
   */
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // 若当前界面没有平移，说明底部界面没有隐藏，不做处理
    if (viewHolder.fillView == null || viewHolder.fillView.getTranslationY() <= 0) {
      // 还原视图的位移
      viewHolder.fillView.setTranslationY(0);
      return super.dispatchTouchEvent(ev);
    }
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchStartY = ev.getY();
        break;
      // Releasing or cancelling a touch starts the animation that lifts the panel all the way up.
      case MotionEvent.ACTION_UP:
        touchStartY = 0;
        animateBackToTop();
        break;
      case MotionEvent.ACTION_CANCEL:
        touchStartY = 0;
        animateBackToTop();
        break;
      case MotionEvent.ACTION_MOVE:
        float currentY = ev.getY();
        float moveDistanceY = currentY - touchStartY;
        moveContent(moveDistanceY);
        break;
    }
    return true;
  }

  private void animateBackToTop() {
    if (viewHolder.fillView.getTranslationY() != 0) {
      // The animator feeds offsets from 0 to -maxTranslation into moveContent, so the translation
      // goes from maxTranslation to exactly 0 over 500 ms. After that, dispatchTouchEvent stops
      // intercepting.
      ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, -maxTranslation);
      valueAnimator.setDuration(500);
      valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
      valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float animatedValue = (float) animation.getAnimatedValue();
          moveContent(animatedValue);
        }
      });
      valueAnimator.start();
    }
  }

  private void playBounceAnimation() {
    // Offsets 0, -bounceDistance, 0 lift the panel by bounceDistance and bring it back within one
    // second, without changing the resting offset.
    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 0 - bounceDistance, 0f);
    valueAnimator.setDuration(1000);
    valueAnimator.setInterpolator(new AccelerateInterpolator());
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        moveContent(animatedValue);
      }
    });
    valueAnimator.start();
  }

  private void moveContent(float translationY) {
    // The result is clamped at 0 so the panel never rises above its top position. A positive
    // offset, from dragging down, is not clamped and pushes the panel further down.
    float newY = maxTranslation + translationY;
    viewHolder.fillView.setTranslationY((newY < 0) ? 0 : newY);
  }

  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }
}
