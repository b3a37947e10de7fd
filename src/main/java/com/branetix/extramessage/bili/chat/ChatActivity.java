/*
 * Runs a timed chat story on screen. performNextMessage picks the next message and its delay and
 * posts it to messageHandler. handleMessage records the message's side data, then either appends
 * it and schedules the next one, or sends game-state types (choices, deaths, endings) to the
 * choice panel, which stops the loop until a button is tapped. EventBus subscribers handle chapter
 * changes, language switches, refreshes and data clearing. When logged in, dictionary and
 * daily-log data are uploaded, then fetched from a server, with encrypted per-user local files as
 * the fallback. A status listener slides a notification bar in and out, timed from the last
 * computed message delay.
 */
package com.branetix.extramessage.bili.chat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.dc.DataCollect;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.listener.Callback;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.busevents.BiliLoginSuccessEvent;
import com.branetix.extramessage.bili.busevents.CallClearDataEvent;
import com.branetix.extramessage.bili.busevents.CallContinueMessageEvent;
import com.branetix.extramessage.bili.busevents.CallLanguageEvent;
import com.branetix.extramessage.bili.busevents.CallLoginOutEvent;
import com.branetix.extramessage.bili.busevents.CallResetWatitingTimeEvent;
import com.branetix.extramessage.bili.busevents.CallToClearDatasEvent;
import com.branetix.extramessage.bili.busevents.CallToRefreshAvatarEvent;
import com.branetix.extramessage.bili.busevents.CallToRefreshChatEvent;
import com.branetix.extramessage.bili.busevents.CallToRefreshUserInfoEvent;
import com.branetix.extramessage.bili.busevents.CallToUnlockEvent;
import com.branetix.extramessage.bili.busevents.ChangeChapterEvent;
import com.branetix.extramessage.bili.busevents.SaveDataAuthFailedEvent;
import com.branetix.extramessage.bili.busevents.SaveDataEvent;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener.SimpleResponseListener;
import com.branetix.extramessage.bili.state.StateObserver;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.define.ErrorTips;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.helper.MaterialDialog;
import com.branetix.extramessage.bili.helper.ProgressDialog2;
import com.branetix.extramessage.bili.helper.ScreenBackgroundHelper;
import com.branetix.extramessage.bili.helper.ShareMenuHandler;
import com.branetix.extramessage.bili.manager.BiliSdkManager;
import com.branetix.extramessage.bili.manager.DailyListManager;
import com.branetix.extramessage.bili.manager.DailyLogManager;
import com.branetix.extramessage.bili.manager.DictionaryManager;
import com.branetix.extramessage.bili.manager.FeedAvatarManager;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.manager.HeartBeatManager;
import com.branetix.extramessage.bili.manager.ImageXManager;
import com.branetix.extramessage.bili.manager.MusicManager;
import com.branetix.extramessage.bili.manager.RequireManager;
import com.branetix.extramessage.bili.manager.SaveDataManager;
import com.branetix.extramessage.bili.manager.TaskExecutor;
import com.branetix.extramessage.bili.manager.UmengManager;
import com.branetix.extramessage.bili.manager.UnlockManager;
import com.branetix.extramessage.bili.model.GameSelectInfo;
import com.branetix.extramessage.bili.model.SplashImage;
import com.branetix.extramessage.bili.model.system.DynamicData;
import com.branetix.extramessage.bili.model.system.ImageData;
import com.branetix.extramessage.bili.model.system.daily.DailyListData;
import com.branetix.extramessage.bili.model.system.daily.DailyListSetData;
import com.branetix.extramessage.bili.model.system.dictionary.DictionaryData;
import com.branetix.extramessage.bili.module.view.AccountView;
import com.branetix.extramessage.bili.module.view.SettingView;
import com.branetix.extramessage.bili.newmodel.IMessage.Language;
import com.branetix.extramessage.bili.newmodel.IMessage.MessageType;
import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.choice.ChoiceTextMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.choice.ChoiceTextModel;
import com.branetix.extramessage.bili.newmodel.chatmessage.gamemessage.GameMessageImpl;
import com.branetix.extramessage.bili.newmodel.chatmessage.mikomessage.MikoTextMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.usermessage.UserTextMessage;
import com.branetix.extramessage.bili.request.DiaryFetchRequest;
import com.branetix.extramessage.bili.request.DiarySaveRequest;
import com.branetix.extramessage.bili.request.DictionaryFetchRequest;
import com.branetix.extramessage.bili.request.DictionarySaveRequest;
import com.branetix.extramessage.bili.services.CheckBuyService;
import com.branetix.extramessage.bili.services.CheckDeviceService;
import com.branetix.extramessage.bili.services.RestoreDataService;
import com.branetix.extramessage.bili.setting.SettingMoreActivity;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.Constant;
import com.branetix.extramessage.bili.util.DESUtil;
import com.branetix.extramessage.bili.util.FileUtil;
import com.branetix.extramessage.bili.util.GameStateUtil;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MD5Util;
import com.branetix.extramessage.bili.util.MyUtil;
import com.branetix.extramessage.bili.util.RandomUtil;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ThreadUtils;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.MaterialDesignDialogView;
import com.branetix.extramessage.bili.widget.TitleBar;
import com.branetix.extramessage.bili.widget.TypeTextView;
import com.branetix.extramessage.bili.widget.popup.GotoSomedayPopup;
import com.branetix.extramessage.bili.widget.popup.PopupBuy;
import com.branetix.extramessage.bili.widget.popup.PopupBuyNew;
import com.branetix.extramessage.bili.widget.popup.PopupDevTool;
import com.branetix.extramessage.bili.widget.popup.PopupLogin;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener of the two choice buttons. As the StateObserver registered on
 * ChatAdapter, it saves in the background whenever the adapter reports a state change. EventBus
 * registration happens in onCreate and is undone first in onDestroy.
 */
public class ChatActivity extends BaseActivity implements OnClickListener, StateObserver {
    /**
     * Set to true by onChoiceClick. It is reset to false when showChoices displays the panel and
     * on every window focus change. While it is true, onClick drops taps unless the last chat item
     * is GAME_BE or GAME_HE.
     */
    private boolean clickLocked = false;
    private TitleBar titleBarView;
    /**
     * Becomes true only after a successful exit save, when the user confirms on the saving dialog.
     * From then on saveProgress skips its async save, so onStop during the finish does not save
     * again.
     */
    private boolean isSaving;
    PopupDevTool devToolPopup;

    @Subscribe
    public void onEventMainThread(ChangeChapterEvent changeChapterEvent) {
        if (changeChapterEvent != null) {
            try {
                handleChapterChange(changeChapterEvent);
            } catch (Exception error) {
                Logger.getInstance().error("==w", error);
            }
        }
    }

    /**
     * There are two paths. A switch moves GameManager to the new story, clears played ids, reloads
     * the background and empties the chat list, so the story restarts from its first message. A
     * non-switch reloads the chat list from GameManager and trims it after the id in the event,
     * keeping the stored Miko-appeared flag.
     */
    private void handleChapterChange(ChangeChapterEvent changeChapterEvent) {
        boolean hasMikoAppeared;
        boolean savedMikoAppeared = PrefsStore.getBoolean("has_miko_appeared", false);
        if (changeChapterEvent.isSwitch()) {
            GameManager.INSTANCE.changeToStory(changeChapterEvent.getStoryid());
            // The name is treated as known in every story except "1". For example, storyid "1"
            // stores false and "3" stores true, so chapter 1 starts with the unknown title and no
            // avatar.
            hasMikoAppeared = !TextUtils.equals(changeChapterEvent.getStoryid(), "1");
            PrefsStore.putBoolean("has_miko_appeared", hasMikoAppeared);
            GameManager.INSTANCE.clearCurrentPlayedIds();
            UmengManager.INSTANCE.startLevel(GameManager.INSTANCE.getCurrentStoryid(), "1");
            ScreenBackgroundHelper.loadBackground(this.backgroundView, GameManager.INSTANCE.getCurrentStoryid());
            this.chatData.clear();
        } else {
            Logger.d("gotoDay: 不换章节");
            this.chatData.clear();
            this.chatData.addAll(GameManager.INSTANCE.getChatData());
            try {
                GameManager.INSTANCE.findAndSetCurrentAvatar();
                // get(0) throws on an empty list. The catch logs the list size instead of letting
                // the exception escape the chapter change.
                Logger.d(">> gotoDay第一个: " + this.chatData.get(0).getId());
            } catch (Exception error2) {
                error2.printStackTrace();
                Logger.getInstance().error(">> 错误: chatData大小为" + this.chatData.size());
            }
            // The event's id is used here as a chat message id. removeDataAfterId keeps the
            // matching message, drops every chat item after it, and drops daily log entries from
            // that point on.
            removeDataAfterId(changeChapterEvent.getStoryid());
            hasMikoAppeared = savedMikoAppeared;
        }
        refreshAfterChapter(changeChapterEvent, hasMikoAppeared);
    }

    /**
     * Resets the screen for the new position: drops the offline queue and every pending handler
     * post, so old timers cannot add messages to the new list. It also sets the title and avatar
     * flag, hides the choice panel and redraws. Then it restarts the loop and clears the popup's
     * chapter ids.
     */
    private void refreshAfterChapter(ChangeChapterEvent changeChapterEvent, boolean hasMikoAppeared) {
        if (this.offlineChatData != null) {
            this.offlineChatData.clear();
        }
        showTitle(hasMikoAppeared ? StringUtil.getResourceString(R.string.miko_name) : StringUtil.getResourceString(R.string.miko_unknow));
        this.chatAdapter.setShowAvatar(hasMikoAppeared);
        animateChoicesOut();
        // A null token removes every queued Message and Runnable of this handler, including the
        // next scheduled chat message.
        this.messageHandler.removeCallbacksAndMessages(null);
        this.chatAdapter.notifyDataSetChanged();
        scrollToBottom(19, null);
        if (changeChapterEvent.isSwitch()) {
            Logger.d("doRefresh: -------- yes ------- 换掉了章节");
            // chatData was emptied above, so findLastMessageWithNext finds nothing and
            // performNextMessage falls back to GameManager.getFirstMessage.
            performNextMessage(null);
        } else {
            Logger.d("doRefresh: --------- no ------ 不换章节啊");
            // Resumes from the kept message. Its nextid decides what follows, and the offline
            // queue was cleared so nothing jumps ahead of it.
            performNextMessage(GameManager.INSTANCE.getChatMessage(changeChapterEvent.getStoryid()));
        }
        if (this.gotoSomedayPopup != null) {
            this.gotoSomedayPopup.clearChapterIds();
        }
    }

    /**
     * Re-resolves the current avatar in GameManager and redraws every row. Nothing happens before
     * the adapter exists, because setupUi has not run yet.
     */
    @Subscribe
    public void onEventMainThread(CallToRefreshAvatarEvent refreshAvatarEvent) {
        Logger.ds("去更新miko的头像...");
        if (refreshAvatarEvent != null) {
            try {
                if (this.chatAdapter != null) {
                    GameManager.INSTANCE.findAndSetCurrentAvatar();
                    this.chatAdapter.notifyDataSetChanged();
                }
            } catch (Exception error) {
                Logger.getInstance().error("==w", error);
            }
        }
    }

    /**
     * A sticky event posted before this activity registered is still delivered on registration.
     * Removing it after the alert keeps the same failure from being shown again on a later
     * registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SaveDataAuthFailedEvent authFailedEvent) {
        if (authFailedEvent != null) {
            showAlert(StringUtil.getResourceString(R.string.dialog_unauth_save), authFailedEvent.getTips());
            EventBus.getDefault().removeStickyEvent(authFailedEvent);
        }
    }

    /**
     * Saves the dictionary status, empties the daily list sets, and clears photo records and feed
     * avatars. Unlike CallToClearDatasEvent it leaves DailyLogManager's current daily list in
     * place, because it uses clearDailyLog rather than resetDailyLog.
     */
    @Subscribe
    public void onEventMainThread(CallClearDataEvent clearDataEvent) {
        saveDictionaryData();
        clearDailyLog();
        GameManager.INSTANCE.clearPhotoRecords();
        FeedAvatarManager.getInstance().reset();
    }

    /**
     * Posted from the onStart callback of onPause's progress refresh, so every pause ends in
     * DailyListManager.saveAll.
     */
    @Subscribe
    public void onEventMainThread(SaveDataEvent saveDataEvent) {
        DailyListManager.saveAll();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.ds("onSaveInstanceState");
    }

    /**
     * Choice button labels were set as text in the old language, so they are re-set from their
     * tagged message along with a full list redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallLanguageEvent callLanguageEvent) {
        Logger.getInstance().info("切换语言");
        if (this.chatAdapter != null) {
            this.chatAdapter.notifyDataSetChanged();
            refreshChoiceButtons();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallToRefreshChatEvent callToRefreshChatEvent) {
        if (this.chatAdapter != null) {
            this.chatAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallToRefreshUserInfoEvent event) {
        refreshAvatar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallLoginOutEvent event) {
        refreshAvatar();
    }

    /**
     * Drops the offline queue and every pending post, then resumes from the message with the
     * event's id. The next delay is computed fresh from that message's nextid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallResetWatitingTimeEvent event) {
        if (this.messageHandler != null && event != null) {
            this.offlineChatData.clear();
            this.messageHandler.removeCallbacksAndMessages(null);
            performNextMessage(GameManager.INSTANCE.getChatMessage(event.getCurrentMessageId()));
        }
    }

    /**
     * Resumes after a purchase prompt halted the queue. pendingMessage, set by requireListener, is
     * replayed first. Otherwise, if the last chat item has the id "free" and a non-empty nextid,
     * the story continues from that nextid. If neither holds, nothing is scheduled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallContinueMessageEvent event) {
        if (this.messageHandler != null) {
            if (this.pendingMessage != null) {
                performNextMessage(this.pendingMessage);
            } else if (!ToolUtil.isListEmpty(this.chatData)) {
                BaseChatMessage msg = this.chatData.get(this.chatData.size() - 1);
                if (msg != null && TextUtils.equals(msg.getId(), "free")) {
                    String nextId = msg.getNextid();
                    if (StringUtil.noEmpty(nextId)) {
                        performNextMessage(GameManager.INSTANCE.getChatMessage(nextId));
                    }
                }
            }
        }
    }

    /**
     * Runs only when both buttons carry a BaseChatMessage tag, which showChoices sets. The left
     * tag's type picks the labels: option texts 0 and 1 in the current language for CHOICE_TEXT,
     * or fixed resource strings for GAME_BE and GAME_END.
     */
    private void refreshChoiceButtons() {
        if (this.leftButton != null && this.rightButton != null && this.leftButton.getTag() != null && this.rightButton.getTag() != null && (this.leftButton.getTag() instanceof BaseChatMessage) && (this.rightButton.getTag() instanceof BaseChatMessage)) {
            BaseChatMessage msg = (BaseChatMessage) this.leftButton.getTag();
            MessageType type = msg.getType();
            if (type == MessageType.CHOICE_TEXT) {
                ChoiceTextMessage choiceTextMessage = (ChoiceTextMessage) msg;
                this.leftButton.setText(choiceTextMessage.getContents(0, GameManager.INSTANCE.getLanguage()));
                this.rightButton.setText(choiceTextMessage.getContents(1, GameManager.INSTANCE.getLanguage()));
            }
            if (type == MessageType.GAME_BE) {
                this.leftButton.setText(R.string.game_select_restart);
            }
            if (type == MessageType.GAME_END) {
                this.leftButton.setText(R.string.game_select_share);
                this.rightButton.setText(R.string.game_select_change);
            }
        }
    }

    private RecyclerView recyclerView;
    private LinearLayout choicePanel;
    private Button leftButton, rightButton;
    private TextView selectTitleView;
    private ImageView backgroundView;
    /**
     * A layer whose touch listener consumes every touch, set up in disableTouchIntercept.
     * finishGame and the end of the ending text hide it.
     */
    private FrameLayout interceptLayout;
    private ShareMenuHandler shareMenuHandler;       // 分享
    private ProgressDialog2 savingDialog;      // 退出时候的提示弹窗
    private MaterialDialog exitDialog;         // 退出时候的提示
    private ScrollSpeedLinearLayoutManger chatLayoutManager;
    private ChatAdapter chatAdapter;    // 对话adapter
    /**
     * Chat history shown by ChatAdapter, which receives it in setupUi. saveProgress, the exit save
     * and onStateChanged all write it through GameManager.
     */
    private List<BaseChatMessage> chatData; // adapter数据
    /**
     * Messages waiting with a display time. performNextMessage always sends index 0 before
     * anything derived from lastMsg, and handleMessage removes each one as it is delivered.
     */
    private List<BaseChatMessage> offlineChatData; // 离线消息
    /**
     * The message at which requireListener stopped the queue for a purchase prompt.
     * CallContinueMessageEvent replays it through performNextMessage.
     */
    private BaseChatMessage pendingMessage; // 消息队列中暂停的消息,用来再次发送

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Logger.ds("onCreate...");
        // Everything UI-related, including the first performNextMessage, runs inside initAll
        // before the device check service is started.
        initAll();
        startBackgroundServices(); // 启动服务
    }

    /**
     * Holds the login popup opened by the login callbacks below, so it stays referenced after the
     * callback returns.
     */
    private PopupLogin sdkLoginPopup;
    /**
     * Logs in only when "is_first_time_start" is already false. showGuideIfFirstTime runs later in
     * initAll and writes false, so the first launch skips this and every later launch logs in.
     * Success hops to the UI thread before opening PopupLogin; failure opens it on whatever thread
     * delivers the callback.
     */
    private void loginIfFirstTimeEnded() {
        boolean isFirstTime = PrefsStore.getBoolean("is_first_time_start", true);
        if (!isFirstTime) {
            BiliSdkManager.login(this, new BiliLoginSuccessEvent() {
                @Override
                public void loginSuccess() {
                    ChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sdkLoginPopup = new PopupLogin(ChatActivity.this);
                            sdkLoginPopup.loginWithSdk();
                        }
                    });
                }

                @Override
                public void loginFailed() {
                    Logger.ds(">> 登录失败 还没有登录 就再去调用登录");
                    sdkLoginPopup = new PopupLogin(ChatActivity.this);
                    sdkLoginPopup.loginWithSdk();
                }
            });
        }
    }

    /**
     * Starts the heartbeat and CheckDeviceService. Both are started on every onCreate, with no
     * check for an instance already running.
     */
    private void startBackgroundServices() {
        // 启动心跳
        HeartBeatManager.INSTANCE.startHeartBeat();

        Intent intent = new Intent(this, CheckDeviceService.class);
        startService(intent);
    }

    /**
     * On every pause the story progress is refreshed with false. The callback's onStart posts
     * SaveDataEvent, whose subscriber runs DailyListManager.saveAll, so daily lists are written
     * each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.ds(">> onPause: 想在这里执行保存操作");
        DailyListManager.refreshStoryProgressWithCallback(false, new Callback() {
            @Override
            public void onStart() {
                Logger.ds("执行数据保存...");
                EventBus.getDefault().post(new SaveDataEvent());
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.ds(">> onResume: 回到前台...");
        // Reports the app as online, but only if the SDK confirms a logged-in user; see
        // reportAppState.
        reportAppState("resume");
    }

    /**
     * Sends nothing when the SDK object is null or when the login check does not return "logined"
     * true. "resume", "stop" and "destroy" map to online, offline and destroy reports, and any
     * other string is ignored. A failing destroy report is caught so teardown continues.
     */
    private void reportAppState(final String type) {
        if (BiliSdkManager.sdk != null) {
            // 只有已登录时才上报应用状态
            BiliSdkManager.sdk.isLogin(new CallbackListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                    if (bundle.getBoolean("logined", false)) {
                        switch (type) {
                            case "resume":
                                Logger.ds("appOnline");
                                DataCollect.getInstance().appOnline();
                                break;
                            case "stop":
                                Logger.ds("appOffline");
                                DataCollect.getInstance().appOffline();
                                break;
                            case "destroy":
                                Logger.ds("appDestory");
                                try {
                                    DataCollect.getInstance().appDestory();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.ds("appDestory失败了呢...");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                @Override
                public void onFailed(ObraTixError obraTixError) {
                }

                @Override
                public void onError(ObraTixError obraTixError) {
                }
            });
        }
    }

    /**
     * Order matters. initChatData must fill chatData before setupUi builds the adapter and starts
     * the message loop, and setupUi's findViews must assign guideImage before showGuideIfFirstTime
     * uses it. loginIfFirstTimeEnded reads the first-start flag before showGuideIfFirstTime
     * overwrites it.
     */
    private void initAll() {
        initChatData();
        setupUi();
        initListeners();
        setupBuyPopup();
        startCheckBuyService();
        HeartBeatManager.INSTANCE.startHeartBeat();
        loginIfFirstTimeEnded();
        showGuideIfFirstTime();
        syncDictionary();
        uploadLocalDailyLog();

        // 退出账户时保存词典数据并重置日志
        SettingMoreActivity.setLoginOutCallback(new SettingMoreActivity.LoginOutCallback() {
            @Override
            public void onLoginOutPrepare() {
                saveDictionaryData();
            }

            @Override
            public void onLoginOutFinish() {
                resetDailyLog();
            }
        });

        // The same save-then-reset pair for logouts started from the account view.
        AccountView.setLogoutListener(new AccountView.LogoutStateListener() {
            @Override
            public void onLogoutBegin() {
                saveDictionaryData();
            }

            @Override
            public void onLogoutEnd() {
                resetDailyLog();
            }
        });

        // After any successful login, both syncs run again, so the account's server data replaces
        // what was loaded while logged out.
        PopupLogin.setLoginSuccessListener(new PopupLogin.LoginSuccessListener() {
            @Override
            public void onLoginSuccess() {
                Logger.ds("恢复词典数据...\t\t恢复日志数据...");
                syncDictionary();
                uploadLocalDailyLog();
            }
        });
    }

    /**
     * guide图
     */
    private ImageView guideImage;

    /**
     * Offers six fixed guide bitmaps and lets ToolUtil.sortImageByScreen rank them for the current
     * screen. The first entry after sorting is shown full size, with black used for every
     * placeholder state.
     */
    private void showSplashImage() {
        List<SplashImage> splashList = new ArrayList<>();
        splashList.add(new SplashImage(320, 480, R.drawable.guide_320x480));
        splashList.add(new SplashImage(640, 960, R.drawable.guide_640x960));
        splashList.add(new SplashImage(640, 1136, R.drawable.guide_640x1336));
        splashList.add(new SplashImage(750, 1334, R.drawable.guide_750x1334));
        splashList.add(new SplashImage(1242, 2208, R.drawable.guide_1242x2208));
        splashList.add(new SplashImage(1536, 2048, R.drawable.guide_1536x2048));
        List<SplashImage> result = ToolUtil.sortImageByScreen(splashList);
        int width = result.get(0).getImageWidth();
        int height = result.get(0).getImageHeight();
        GlideImageLoader.getInstance().displayFileImageFull(result.get(0).getImageResourceId(), guideImage, false, R.color.black, R.color.black, R.color.black);
    }

    /**
     * The flag is written false on every call, so the guide appears only on the very first launch.
     * Tapping the image or pressing back hides it.
     */
    private void showGuideIfFirstTime() {
        // 引导图
        boolean isFirstTime = PrefsStore.getBoolean("is_first_time_start", true);
        Logger.ds("---> isFirstTime: " + isFirstTime);
        if (isFirstTime) {
            showSplashImage();
            guideImage.setVisibility(View.VISIBLE);
            guideImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideImage.setVisibility(View.GONE);
                }
            });
        }
        PrefsStore.putBoolean("is_first_time_start", false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallToClearDatasEvent event) {
        saveDictionaryData();
        resetDailyLog();
    }

    /**
     * 重置日志并清空最近的日志
     */
    private void resetDailyLog() {
        List<DailyListSetData> listSets = DailyListManager.getInstance().getDailyListSets();
        Logger.ds("重置日志: 原始: " + listSets.size() + " 条数据.");
        listSets.clear();
        DailyListManager.getInstance().getDailyListSets().addAll(listSets);
        Logger.ds("现在: " + DailyListManager.getInstance().getDailyListSets().size());
        DailyLogManager.getInstance().clearDailyList();
    }

    /**
     * Empties the daily list sets the same way as resetDailyLog, but keeps DailyLogManager's
     * current daily list.
     */
    private void clearDailyLog() {
        List<DailyListSetData> listSets = DailyListManager.getInstance().getDailyListSets();
        Logger.ds(">> 重置日志: 原始: " + listSets.size() + " 条数据.");
        listSets.clear();
        DailyListManager.getInstance().getDailyListSets().addAll(listSets);
        Logger.ds(">> 现在: " + DailyListManager.getInstance().getDailyListSets().size());
    }

    /**
     * 已登录时先提交本地日志再拉取服务器日志,未登录时读取本地日志
     */
    private void uploadLocalDailyLog() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The login check runs on the TaskExecutor thread, and the whole chain below
                // continues from there or from request callbacks.
                if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
                    uploadLocalDailyData(new Callback() {
                        @Override
                        public void onStart() {
                            Logger.ds("提交本地日志数据-成功");
                            fetchServerDailyLog(); // 提交成功,拉取服务器数据
                        }

                        @Override
                        public void onFinish() {
                            Logger.ds("提交本地日志数据-失败");
                            loadDailyLog(true); // 提交失败,就读本地
                        }

                        @Override
                        public void onError() {
                            Logger.ds("日志-备注");
                            fetchServerDailyLog(); // 没数据,也拉
                        }
                    });
                } else { // 没登录,就读本地
                    loadDailyLog(false);
                }
            }
        });
    }

    // 已登陆时使用
    private void fetchServerDailyLog() {
        DiaryFetchRequest request = new DiaryFetchRequest();
        request.setRequestCode(0);
        request.setListener(new SimpleResponseListener() {
            @Override
            public void onFailure(ApiResponse response) {
                String message = response.getRawBody();
                Logger.ds("网络日志-获取失败:" + message);
                loadDailyLog(true);
            }

            @Override
            public void onSuccess(ApiResponse response) {
                String message = response.getRawBody();
                try {
                    JSONObject object = new JSONObject(message);
                    String record = object.getString("record");
                    Logger.ds("\nrecord: " + record);
                    List<DailyListSetData> dailyLists = GsonUtil.INSTANCE.toList(record, new com.google.gson.reflect.TypeToken<ArrayList<DailyListSetData>>() {
                    }.getType());
                    if (!ToolUtil.isListEmpty(dailyLists)) {
                        Logger.ds("使用服务器的记录---日志长度: " + dailyLists.size());
                        DailyListManager.getInstance().getDailyListSets().clear();
                        DailyListManager.getInstance().setDailyListSets(dailyLists);
                        // The cast to Serializable relies on the parsed list being an ArrayList,
                        // the type requested through the TypeToken above.
                        startRestoreService((Serializable) dailyLists);

                        DailyListSetData listSetData = dailyLists.get(0);
                        DailyListSetData.Status status = listSetData.getStatus();
                        List<DailyListData> dlsDatas = listSetData.getDlsDatas();
                        List<DailyListData> localData = DailyLogManager.getInstance().getDailyList();
                        // Which sync runs depends on whether a daily list is already on screen.
                        // With local entries the server chapter may trigger a chapter switch;
                        // without them the server entries are installed more directly.
                        if (localData.size() > 0) { // 本地显示的存在
                            Logger.ds("登录后所在的章节有日记数据...");
                            syncServerDailyLog(dlsDatas, status);
                            Logger.ds("服务器方法-日记，原来有数据");
                            StringBuilder logs = new StringBuilder();
                            for (int i = 0; i < localData.size(); i++) {
                                DailyListData data = localData.get(i);
                                logs.append(">> StoryID: " + data.getStoryID() + "\t\t\tDailyTyp: " + data.getDailyType() + "\t\t\tDay: " + data.getDay() + "\n");
                            }
                        } else { // 本地显示的不存在,直接使用服务器返回的数据
                            Logger.ds("服务器方法-日记，当前进程-没数据");
                            syncServerDailyLogNoLocal(dlsDatas, status);
                        }
                    }
                } catch (JSONException e) {
                    Logger.ds("日志-error: " + e.getMessage());
                    loadDailyLog(true);
                }
            }
        });
        request.get();
    }

    /**
     * 本地已有日志时,按日志的章节同步
     *
     * @param dlsDatas 日志
     * @param status
     */
    private void syncServerDailyLog(List<DailyListData> dlsDatas, DailyListSetData.Status status) {
        if (dlsDatas.size() > 1) {
            DailyListData listData = dlsDatas.get(1);
            if (listData == null) {
                DailyLogManager.getInstance().setDailyList(dlsDatas);
            } else if (listData.getStoryID() == null) {
                DailyLogManager.getInstance().setDailyList(dlsDatas);
            } else {
                String storyID = MyUtil.convertSID(listData.getStoryID());
                Logger.ds(">> 服务器的storyID: " + storyID);
                if (storyID != null) {
                    Logger.ds("服务器-storyID： " + storyID + "\t\t\t当前进度sid: " + GameManager.INSTANCE.getCurrentStoryid());
                    if (!storyID.equals(GameManager.INSTANCE.getCurrentStoryid())) {
                        DailyListManager.switchChapterForStatus(listData, status, new SettingMoreActivity.DataClearCallback() {
                            @Override
                            public void onDataCleared() {
                                Logger.d("不同设备登录账号时...只是新增日志数据");
                            }
                        }, false);
                    } else {
                        Logger.ds("对应章节一致---");
                    }
                } else {
                    Logger.ds("服务器的storyID为空");
                }
            }
        } else if (dlsDatas.size() < 1) {
            Logger.ds("服务器的日记没有数据");
        }
    }

    /**
     * 本地没有日志时,直接使用日志数据
     *
     * @param dlsDatas
     * @param status
     */
    private void syncServerDailyLogNoLocal(List<DailyListData> dlsDatas, DailyListSetData.Status status) {
        if (dlsDatas.size() > 1) {
            DailyListData listData = dlsDatas.get(1);
            if (listData == null) {
                DailyLogManager.getInstance().setDailyList(dlsDatas);
            } else if (listData.getStoryID() == null) {
                DailyLogManager.getInstance().setDailyList(dlsDatas);
            } else {
                String storyID = MyUtil.convertSID(listData.getStoryID());
                if (storyID != null) {
                    Logger.ds("服务器-storyID： " + storyID + "\t\t\t当前进度sid: " + GameManager.INSTANCE.getCurrentStoryid());
                    if (!storyID.equals(GameManager.INSTANCE.getCurrentStoryid())) {
                        DailyListManager.switchChapterForStatus(listData, status, new SettingMoreActivity.DataClearCallback() {
                            @Override
                            public void onDataCleared() {
                                Logger.d(">> 说明: 不同设备登录账号时...只是新增日志数据");
                            }
                        }, true);
                    } else { // 章节一致,直接获取服务器的日志
                        Logger.ds("对应章节一致---直接获取服务器日志");
                        DailyLogManager.getInstance().setDailyList(dlsDatas);
                    }
                } else {
                    Logger.ds("服务器的storyID为空");
                    DailyLogManager.getInstance().setDailyList(dlsDatas);
                }
            }
        } else {
            if (dlsDatas.size() < 1) {
                Logger.ds("> 服务器的日记没有数据");
            }
            DailyLogManager.getInstance().setDailyList(dlsDatas);
        }
    }

    /**
     * The file name is "daily_" plus MD5 of the user id, or "daily" when there is no user id. With
     * isOpenNet true (logged in, but the server path failed), only an existing per-user file is
     * parsed and the shared "daily" file is ignored. With false (not logged in), the chosen path
     * is parsed without checking that it exists.
     */
    private void loadDailyLog(boolean isOpenNet) {
        String userId = GameManager.INSTANCE.getLocalPlayerInfo().getUserid();
        String md5 = "";
        if (StringUtil.noEmpty(userId)) {
            md5 = MD5Util.MD5(userId);
        }
        String fileName = "";
        if (StringUtil.noEmpty(md5)) {
            fileName = "daily_" + md5;
        } else {
            fileName = "daily";
        }
        Logger.ds("日记-本地文件名: " + fileName);
        File file = new File(Constant.DAILY_DIR + fileName);
        if (isOpenNet) {
            if (file.exists() && !fileName.equals("daily")) {
                parseLocalDailyLog(file);
            }
        } else {
            parseLocalDailyLog(file);
        }
    }

    /**
     * Read, DES-decrypt, then parse as a list of DailyListSetData. A non-empty result is handled
     * exactly like a successful server fetch: the manager's sets are replaced, the restore service
     * is started, and the first set is synced. An empty result changes nothing.
     */
    private void parseLocalDailyLog(File file) {
        String json = FileUtil.readJsonFromSDCard(file);
        String descyType = DESUtil.decrypto(json);
        List<DailyListSetData> dailyLists = GsonUtil.INSTANCE.toList(descyType, new com.google.gson.reflect.TypeToken<ArrayList<DailyListSetData>>() {
        }.getType());
        if (!ToolUtil.isListEmpty(dailyLists)) {
            Logger.ds("使用本地的记录---日志长度: " + dailyLists.size());
            DailyListManager.getInstance().getDailyListSets().clear();
            DailyListManager.getInstance().setDailyListSets(dailyLists);
            startRestoreService((Serializable) dailyLists);

            DailyListSetData listSetData = dailyLists.get(0);
            DailyListSetData.Status status = listSetData.getStatus();
            List<DailyListData> dlsDatas = listSetData.getDlsDatas();
            List<DailyListData> localData = DailyLogManager.getInstance().getDailyList();
            if (localData.size() > 0) { // 本地显示的存在
                Logger.ds("登录后所在的章节有日记数据...");
                syncServerDailyLog(dlsDatas, status);
                Logger.ds("服务器方法-日记，原来有数据");
                StringBuilder logs = new StringBuilder();
                for (int i = 0; i < localData.size(); i++) {
                    DailyListData data = localData.get(i);
                    logs.append(">> StoryID: " + data.getStoryID() + "\t\t\tDailyTyp: " + data.getDailyType() + "\t\t\tDay: " + data.getDay() + "\n");
                }
            } else { // 本地显示的不存在,直接使用读取到的数据
                Logger.ds("本地日志方法-日记，原来没数据");
                syncServerDailyLogNoLocal(dlsDatas, status);
            }
        }
    }

    /**
     * Hands the loaded daily sets to RestoreDataService under the "daily" key.
     */
    private void startRestoreService(Serializable serializable) {
        Intent intent = new Intent(this, RestoreDataService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("daily", serializable);
        intent.putExtras(bundle);
        startService(intent);
    }

    // 日志上传
    private void uploadLocalDailyData(final Callback callback) {
        String userId = GameManager.INSTANCE.getLocalPlayerInfo().getUserid();
        String md5 = "";
        if (StringUtil.noEmpty(userId)) {
            md5 = MD5Util.MD5(userId);
        }
        String fileName = "";
        if (StringUtil.noEmpty(md5)) {
            fileName = "daily_" + md5;
        } else {
            fileName = "daily";
        }
        Logger.ds("日记-本地文件名: " + fileName);
        File file = new File(Constant.DAILY_DIR + fileName);
        if (file.exists() && !fileName.equals("daily")) {
            String json = FileUtil.readJsonFromSDCard(file);
            final String content = DESUtil.decrypto(json);
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (StringUtil.isEmpty(content)) {
                        Logger.ds("本地日志为空");
                        callback.onError();
                    } else {
                        DiarySaveRequest request = new DiarySaveRequest(content);
                        request.setRequestCode(0);
                        request.setListener(new SimpleResponseListener() {
                            @Override
                            public void onFailure(ApiResponse response) {
                                Logger.ds("提交本地日志数据至服务器-失败: " + response.getRawBody());
                                callback.onFinish();
                            }

                            @Override
                            public void onSuccess(ApiResponse response) {
                                Logger.ds("提交本地日志数据至服务器-成功: " + response.getRawBody());
                                callback.onStart();
                            }
                        });
                        request.post();
                    }
                }
            });
        } else {
            Logger.ds("本地没可提交的日志数据了，所以就从服务器拿...");
            callback.onError();
        }
    }

    // 词典上传
    public static void uploadLocalDictionary(final Callback callback) {
        String userId = GameManager.INSTANCE.getLocalPlayerInfo().getUserid();
        String md5 = "";
        if (StringUtil.noEmpty(userId)) {
            md5 = MD5Util.MD5(userId);
        }
        String fileName = "";
        if (StringUtil.noEmpty(md5)) {
            fileName = "dic_" + md5; // 获得用户id的md5,拼接字符串作为文件名
        } else {
            fileName = "dictionary"; // 默认值
        }
        Logger.ds("词典-本地文件名: " + fileName);
        File file = new File(Constant.DIC_DIR + fileName);
        if (file.exists() && !fileName.equals("dictionary")) {
            String json = FileUtil.readJsonFromSDCard(file);
            final String content = DESUtil.decrypto(json);
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (StringUtil.isEmpty(content)) {
                        Logger.ds("本地词典为空");
                        callback.onError();
                    } else {
                        DictionarySaveRequest request = new DictionarySaveRequest(content);
                        request.setRequestCode(0);
                        request.setListener(new SimpleResponseListener() {
                            @Override
                            public void onFailure(ApiResponse response) {
                                Logger.ds("词典-errorMessage: " + response.getMessage() + "\n失败的词典提交: " + response.getRawBody());
                                callback.onFinish();
                            }

                            @Override
                            public void onSuccess(ApiResponse response) {
                                Logger.ds("词典上传-成功: " + response.getRawBody());
                                callback.onStart();
                            }
                        });
                        request.post();
                    }
                }
            });
        } else {
            Logger.ds("本地没可提交的词典数据了，所以就从服务器拿...");
            callback.onError();
        }
    }

    /**
     * Passes the current unlocked dictionaries to DictionaryManager.resetDictionaryStatus. It runs
     * before logout and on both clear events, so the account's dictionary state is handled before
     * the data goes away.
     */
    private void saveDictionaryData() { // 保存词典数据
        DictionaryManager.resetDictionaryStatus(DictionaryManager.getInstance().getUnlockedDictionaries());
    }

    /**
     * Mirrors uploadLocalDailyLog for dictionary ids: logged in means upload and then fetch, or
     * read locally if the upload failed. Logged out always reads the local file.
     */
    private void syncDictionary() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) { // 提交后拉取
                    Logger.ds("先提交本地的再从网络获取词典数据");
                    uploadLocalDictionary(new Callback() {
                        @Override
                        public void onStart() {
                            Logger.ds("提交本地词典数据-成功");
                            fetchNetworkDictionary(); // 成功之后,直接拉取服务器的数据
                        }

                        @Override
                        public void onFinish() {
                            Logger.ds("提交本地词典数据-失败");
                            loadLocalDictionary(); // 失败之后,直接读取本地数据
                        }

                        @Override
                        public void onError() {
                            Logger.ds("词典-备注");
                            fetchNetworkDictionary(); // 没数据,直接拉取服务器数据
                        }
                    });
                } else { // 没登录,就读本地
                    loadLocalDictionary();
                }
            }
        });
    }

    // 拉取服务器的词典,失败时读取本地
    private void fetchNetworkDictionary() {
        DictionaryFetchRequest request = new DictionaryFetchRequest();
        request.setRequestCode(0);
        request.setListener(new SimpleResponseListener() {
            @Override
            public void onFailure(ApiResponse response) {
                String errorMessage = response.getRawBody();
                Logger.ds("网络词典-获取失败:" + errorMessage + "\n\n改成从本地获取词典数据...");
                loadLocalDictionary();
            }

            @Override
            public void onSuccess(ApiResponse response) {
                String message = response.getRawBody();
                Logger.ds("网络词典-获取成功:" + message);
                try {
                    JSONObject object = new JSONObject(message);
                    String record = object.getString("record");
                    List<String> idsList = GsonUtil.INSTANCE.toList(record, new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
                    }.getType());
                    if (!ToolUtil.isListEmpty(idsList)) {
                        Logger.ds("使用服务器的记录---词典长度: " + idsList.size());
                        DictionaryManager.getInstance().getDicIds().clear();
                        DictionaryManager.getInstance().setDicIds(idsList);
                    }
                } catch (Exception e) {
                    Logger.ds("error: " + e.getMessage());
                    loadLocalDictionary();
                }
            }
        });
        request.get();
    }

    /**
     * Unlike the upload, this also reads the shared "dictionary" file when there is no user id. A
     * missing file or an empty parsed list leaves the current ids untouched.
     */
    private void loadLocalDictionary() {
        String userId = GameManager.INSTANCE.getLocalPlayerInfo().getUserid();
        String md5 = "";
        if (StringUtil.noEmpty(userId)) {
            md5 = MD5Util.MD5(userId);
        }
        String fileName = "";
        if (StringUtil.noEmpty(md5)) {
            fileName = "dic_" + md5;
        } else {
            fileName = "dictionary";
        }
        Logger.ds("词典-本地文件名: " + fileName);
        File file = new File(Constant.DIC_DIR + fileName);
        if (file.exists()) {
            String json = FileUtil.readJsonFromSDCard(file);
            String descyType = DESUtil.decrypto(json);
            List<String> idsList = GsonUtil.INSTANCE.toList(descyType, new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
            }.getType());
            if (!ToolUtil.isListEmpty(idsList)) {
                Logger.ds("使用本地的记录---词典长度: " + idsList.size());
                DictionaryManager.getInstance().getDicIds().clear();
                DictionaryManager.getInstance().setDicIds(idsList);
            }
        }
    }


    /**
     * Every chat data update reported by GameManager triggers saveProgress.
     */
    private void initListeners() {
        GameManager.setOnUpdatChatDataListener(new GameManager.UpdateChatDataListener() {
            @Override
            public void onChatDataUpdated() {
                Logger.d("更新游戏资料~~");
                saveProgress();
            }
        });

        /**
         * 根据通知类型显示顶部通知条:
         * 0:主页动态 1:词条 2/3:图鉴 99:日志
         */
        ChatAdapter.setStatusListener(new ChatAdapter.OnStatusChangedListener() {
            @Override
            public void onStatusChanged(final int status) {
                final ImageView imageView = (ImageView) notifyBar.findViewById(R.id.iv_notify_icon);
                final TextView textView = (TextView) notifyBar.findViewById(R.id.tv_notify_content);
                // Set for every status, including ones that match no case below.
                AppConfig.dailyNeedsUpload = true;
                // Reset on the calling thread and filled in later on the UI thread. The click
                // listener reads it at tap time, so a tap always follows the most recent
                // notification.
                notifyType = -1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (status){
                            case 0:
                                notifyType = 0;
                                GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_diary, imageView);
                                textView.setText("您的主页有新的动态");
                                break;
                            case 1:
                                notifyType = 1;
                                GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_dic, imageView);
                                textView.setText("恭喜您解锁新的词条");
                                break;
                            case 2:
                                notifyType = 2;
                                GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_picture, imageView);
                                textView.setText("恭喜您解锁新的图鉴");
                                break;
                            case 3:
                                notifyType = 3;
                                GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_picture, imageView);
                                textView.setText("恭喜您解锁新的图鉴");
                                break;
                            case 99:
                                notifyType = 4;
                                GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_diary, imageView);
                                textView.setText("新的日志保存成功");
                                break;
                        }
                    }
                });
                notifyBar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Maps the bar to a destination: 0 opens the homepage, and 1 to 4 open the
                        // chapter select screen with codes 2, 1, 1 and 3.
                        switch (notifyType){
                            case 0:
                                ActivityLauncher.startToHomepageActivity(ChatActivity.this, -1);
                                break;
                            case 1:
                                ActivityLauncher.startToChapterSelectActivityByCode(ChatActivity.this, 2);
                                break;
                            case 2:
                                ActivityLauncher.startToChapterSelectActivityByCode(ChatActivity.this, 1);
                                break;
                            case 3:
                                ActivityLauncher.startToChapterSelectActivityByCode(ChatActivity.this, 1);
                                break;
                            case 4:
                                ActivityLauncher.startToChapterSelectActivityByCode(ChatActivity.this, 3);
                                break;
                            default:
                                break;
                        }
                    }
                });

                // 按屏幕宽度(dp)放大通知条的位移距离
                int moveHeight = notifyBar.getLayoutParams().height;
                LinearLayout ll = (LinearLayout) titleBarView.findViewById(R.id.ll_titlebar);
                int titlebarHeight = ll.getLayoutParams().height;
                Logger.ds("moveHeight px: " + moveHeight + "\t\t\tbarheight: " + titlebarHeight);
                /*转换成dp后*/
                moveHeight = ToolUtil.px2dp(moveHeight);
                titlebarHeight = ToolUtil.px2dp(titlebarHeight);
                Logger.ds("moveHeight dp: " + moveHeight + "\t\t\ttitlebarDp: " + titlebarHeight);

                int screenWidthPx = UIHelper.getScreenWidthPix(ChatActivity.this);
                int screenHeightPx = UIHelper.getScreenHeightPix(ChatActivity.this);
                int screenWidthDp = ToolUtil.px2dp(screenWidthPx);
                int screenHeightDp = ToolUtil.px2dp(screenHeightPx);
                int offsetHeight;
                // The offset multiplies the bar height by screen width class. For example, a 40 dp
                // bar on a 360 dp wide screen gives 120, on a 400 dp screen 80, and on a 600 dp
                // screen 40. The 480 and 540 classes both double it.
                if (screenWidthDp <= 360) { // 360
                    offsetHeight = 3 * moveHeight;
                    Logger.ds("转换后: 级别1: " + offsetHeight + "dp \t(3倍增)");
                } else if (screenWidthDp <= 480) { // 480
                    offsetHeight = 2 * moveHeight;
                    Logger.ds("转换后: 级别2: " + offsetHeight + "dp \t(2倍增)");
                } else if (screenWidthDp <= 540) { // 540
                    offsetHeight = Math.round(2 * moveHeight);
                    Logger.ds("转换后: 级别3: " + Math.round(2 * moveHeight) + "dp\t(依然是2倍增)");
                } else {
                    Logger.ds("转换后: 级别4: " + moveHeight + "dp\t(无改变)");
                    offsetHeight = moveHeight;
                }
                Logger.d("屏幕宽: " + screenWidthPx + "px\t\t屏幕高: " + screenHeightPx + "px\n" +
                        "\t\t\t\t>> 宽: " + screenWidthDp + "dp\t\t>> 高: " + screenHeightDp + "dp\n" +
                        "bar与notify的差值: " + Math.abs(moveHeight - titlebarHeight) + "dp");
                // The bar slides from -offsetHeight to 0 over 1000 ms, then, after another 1000 ms
                // delay, slides back up over 500 ms. play(...).before(...) chains the two steps.
                final ObjectAnimator showNotify = ObjectAnimator.ofFloat(notifyBar, "translationY", -offsetHeight, 0); // 显示
                ObjectAnimator hideNotify = ObjectAnimator.ofFloat(notifyBar, "translationY", 0, -offsetHeight); // 隐藏
                showNotify.setDuration(1000);
                hideNotify.setDuration(500);
                hideNotify.setStartDelay(1000);
                final AnimatorSet set = new AnimatorSet();
                // 消失时候需要GONE
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bar is hidden before the animation and made visible only by the
                        // delayed post in onAnimationStart, so it does not appear early at its
                        // resting position.
                        notifyBar.setVisibility(View.GONE);
                    }
                });

                // Derived from the field delayTime, which holds the last delay computed by
                // performNextMessage, so the bar roughly follows the pace of incoming messages.
                // For example, 1200 ms gives 1000 ms.
                final long actDelayTime = Math.round(delayTime/1.2);
                Logger.ds(">> 几时出现 delayTime: " + actDelayTime);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // When AppConfig.fastMode is true, all pacing is removed: no start
                        // delay here, messages posted with delay 0, choices shown at once, and a
                        // full adapter refresh on each add. A GAME_HE message sets it back to
                        // false.
                        if (AppConfig.fastMode){
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    notifyBar.setVisibility(View.VISIBLE);
                                }
                            }, 200);
                        } else {
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    notifyBar.setVisibility(View.VISIBLE);
                                }
                            }, actDelayTime+200);

                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When the hide slide ends the bar is set GONE again, ready for the next
                        // status.
                        notifyBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // Outside fast mode, the whole set waits actDelayTime before the show slide
                // starts.
                if (!AppConfig.fastMode){
                    set.setStartDelay(actDelayTime);
                }
                set.play(showNotify).before(hideNotify);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 启动延迟
                        set.start();
                    }
                });
            }
        });
    }
    boolean isShow = false;

    private void startCheckBuyService() {
        Intent intent = new Intent(this, CheckBuyService.class);
        startService(intent);
    }

    /**
     * Without a login, confirming shows a toast and the login popup. With a login, a TaskExecutor
     * thread checks whether the current story is unlocked and reports the result to the static
     * buyCallback. The paid case also shows a toast through runOnUiThread. buyCallback may be
     * null, in which case only logging happens.
     */
    private void setupBuyPopup() {
        PopupBuyNew.setCallback(new PopupBuyNew.PayActionListener() {
            @Override
            public void onConfirm() {
                if (!GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
                    ToastUtil.showToastShort(R.string.toast_login_before_pay);
                    showLoginIfNotLoggedIn();
                } else {

                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (UnlockManager.hasUnlocked(GameManager.INSTANCE.getCurrentStoryid())) {
                                if (buyCallback != null) {
                                    buyCallback.onPaid();
                                }
                                Logger.d("run: 已经购买    买了买了买了...");
                                Logger.getInstance().info("run:\t\t\t已经购买    买了买了买了...");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ChatActivity.this, "您已解锁章节，在章节列表可重复投喂哦~", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                if (buyCallback != null) {
                                    buyCallback.onUnpaid();
                                }
                                Logger.d("run: 没有购买 没有没有没有没有。。。");
                                Logger.getInstance().info("run:\t\t\tNO没有购买 没有没有没有没有。。。");
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * 投喂界面
     */
    private PopupBuy buyPopup;

    /**
     * Copies the saved chat and offline lists from GameManager. If the chat list is empty, music
     * and GameManager are initialised and the lists reloaded, and purchase records are synced. If
     * it is still empty, the first story message seeds the list and the offline queue is
     * discarded. With no first message a toast is shown and the method returns before the level
     * start and initMikoMessages.
     */
    private void initChatData() {
        chatData = new ArrayList<>();
        offlineChatData = new ArrayList<>();

        chatData.addAll(GameManager.INSTANCE.getChatData());
        offlineChatData.addAll(GameManager.INSTANCE.getOfflineChatData());
        GameManager.INSTANCE.findAndSetCurrentAvatar();
        // 初始化,增加初始值
        if (ToolUtil.isListEmpty(chatData)) {
            Logger.ds("在线的消息为空，执行初始化存档...");
            MusicManager.INSTANCE.init();
            GameManager.INSTANCE.init(true, null, null);
            chatData.addAll(GameManager.INSTANCE.getChatData());
            offlineChatData.addAll(GameManager.INSTANCE.getOfflineChatData());
            UnlockManager.syncPurchaseRecords((CallToUnlockEvent) null);
        }

        if (ToolUtil.isListEmpty(chatData)) {
            BaseChatMessage firstMessage = GameManager.INSTANCE.getFirstMessage();
            if (firstMessage == null) {
                ToastUtil.showToastShort("can not find first message");
                return;
            }
            chatData.add(firstMessage);
            offlineChatData.clear();
        } else {
            Logger.ds(
                    "--继续上次的游戏");
        }
        UmengManager.INSTANCE.startLevel(GameManager.INSTANCE.getCurrentStoryid(), "1");

        initMikoMessages();
    }

    /**
     * Built in initMikoMessages and stay null if initChatData returns early. checkChoiceRequire
     * checks each one for null before using it.
     */
    private BaseChatMessage mikoTextStart;
    private BaseChatMessage mikoTextQuestion;
    private BaseChatMessage mikoTextCheck;
    private BaseChatMessage mikoTextCamp;

    // 各付费章节免费部分结束时用来触发购买提示的消息
    private void initMikoMessages() {
        // Each message's requirement string names the chapter whose purchase is requested, and its
        // nextid names the gate choice of that chapter. For example, mikoTextStart requires story
        // 2 and leads to "S2_choicee_32". RequireManager passes them to requireListener when
        // checkChoiceRequire or checkLockedChoice fire.
        mikoTextStart = new MikoTextMessage();
        mikoTextStart.setId("S3_180");
        mikoTextStart.setDisPlayTime(0);
        mikoTextStart.setNextid("S2_choicee_32");
        mikoTextStart.setNextMessageDelayTime(1000);
        mikoTextStart.setLanguage(Language.ZH_CN);
        mikoTextStart.setType(MessageType.MIKO_TEXT);
        mikoTextStart.setContents(Language.ZH_CN, "我擦，图书馆怎么会出这种事情...");
        mikoTextStart.setRequirement("action://buy/chapter/?storyid=2&price=6");

        mikoTextQuestion = new MikoTextMessage();
        mikoTextQuestion.setId("S3_429");
        mikoTextQuestion.setDisPlayTime(0);
        mikoTextQuestion.setNextid("S3_choicee_59");
        mikoTextQuestion.setNextMessageDelayTime(2937);
        mikoTextQuestion.setLanguage(Language.ZH_CN);
        mikoTextQuestion.setType(MessageType.MIKO_TEXT);
        mikoTextQuestion.setContents(Language.ZH_CN, "请问，您是她那个神秘的网友吗?");
        mikoTextQuestion.setRequirement("action://buy/chapter/?storyid=3&price=6");

        mikoTextCheck = new MikoTextMessage();
        mikoTextCheck.setId("S4_150");
        mikoTextCheck.setDisPlayTime(0);
        mikoTextCheck.setNextid("S4_choicee_35");
        mikoTextCheck.setNextMessageDelayTime(1000);
        mikoTextCheck.setLanguage(Language.ZH_CN);
        mikoTextCheck.setType(MessageType.MIKO_TEXT);
        mikoTextCheck.setContents(Language.ZH_CN, "我不告诉您什么账号，应该不会出事吧？");
        mikoTextCheck.setRequirement("action://buy/chapter/?storyid=4&price=6");
        mikoTextCamp = new MikoTextMessage();
        mikoTextCamp.setId("S5_148");
        mikoTextCamp.setDisPlayTime(0);
        mikoTextCamp.setNextid("S5_choicee_21");
        mikoTextCamp.setNextMessageDelayTime(1000);
        mikoTextCamp.setLanguage(Language.ZH_CN);
        mikoTextCamp.setType(MessageType.MIKO_TEXT);
        mikoTextCamp.setContents(Language.ZH_CN, "他在这里干什么？");
        mikoTextCamp.setRequirement("action://buy/chapter/?storyid=5&price=6");
    }

    // 设置顶部,标题栏
    private void setupUi() {
        showTitle(AppConfig.hasMikoAppeared() ? StringUtil.getResourceString(R.string.miko_name) : StringUtil.getResourceString(R.string.miko_unknow));
        setTitleBarMode(21);
        titleBar.setShowRightIcon(true);
        titleBar.setShowRightIcon2(true);
        titleBar.setRightRoundImageViewVisible(false);
        GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, titleBar.getRightRoundImageView());
        titleBar.setRightText("");
        titleBar.setLeftIcon(R.drawable.ic_hamburger);
        gotoSomedayPopup = new GotoSomedayPopup(this);

        // 左上角小红点
        boolean isFirstTime = PrefsStore.getBoolean("is_first_run_app", true);
        if (isFirstTime) {
            titleBar.setLeftRedDotShow(true);
        }

        // 开始初始化UI
        findViews();

        refreshAvatar();

        disableTouchIntercept();
        UIHelper.setViewsClickListener(this, leftButton, rightButton);

        // The adapter gets chatData and this activity as observer, so adapter state changes come
        // back through onStateChanged.
        chatAdapter = new ChatAdapter(this, chatData);
        chatAdapter.addObserver(this);

        recyclerView.setItemAnimator(new ScaleItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(300);
        chatLayoutManager = new ScrollSpeedLinearLayoutManger(this);
        recyclerView.setLayoutManager(chatLayoutManager);
        recyclerView.setAdapter(chatAdapter);
        BaseChatMessage lastMessage = null;
        if (!ToolUtil.isListEmpty(chatData)) {
            lastMessage = chatData.get(chatData.size() - 1);
            Logger.ds("在线最后1条消息: " + lastMessage.getContents(Language.ZH_CN));
        }

        chatLayoutManager.scrollToPosition(chatData.size() - 1);
        // Any queued offline messages still go out before the message that follows lastMessage,
        // because performNextMessage checks that queue first.
        performNextMessage(lastMessage);
        shareMenuHandler = new ShareMenuHandler(ChatActivity.this);

        ScreenBackgroundHelper.loadBackground(this.backgroundView, GameManager.INSTANCE.getCurrentStoryid());

        noop();
    }

    private GotoSomedayPopup gotoSomedayPopup;

    /**
     * Must run before anything that touches these fields. notifyBar in particular is only assigned
     * here, and the status listener uses it later.
     */
    private void findViews() {
        guideImage = (ImageView) findViewById(R.id.iv_guide);// 引导图
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        choicePanel = (LinearLayout) findViewById(R.id.ll_select);
        selectTitleView = (TextView) findViewById(R.id.select_title);
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button) findViewById(R.id.btn_right);
        backgroundView = (ImageView) findViewById(R.id.iv_background);
        interceptLayout = (FrameLayout) findViewById(R.id.layout_intercept_recyclerview);
        titleBarView = (TitleBar) findViewById(R.id.title_bar_view);
        notifyBar = (RelativeLayout) findViewById(R.id.rl_notify_bar);// Notify状态提醒条
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // 刷新头像
    private void refreshAvatar() {
        boolean hasLogin = GameManager.INSTANCE.getLocalPlayerInfo().hasLogin();
        try {
            if (hasLogin) {
                File file = new File(GameManager.INSTANCE.getLocalPlayerInfo().getUserAvatarPath());
                if (file.exists()) {// 如果本地有保存头像
                    GlideImageLoader.getInstance().displayImageWithTimestamp(file.getAbsolutePath(), titleBar.getRightRoundImageView(), true);
                } else {
                    GlideImageLoader.getInstance().displayFileImageCached(R.drawable.icon_user_default, titleBar.getRightRoundImageView(), true);
                }
            } else {
                GlideImageLoader.getInstance().displayFileImageCached(R.drawable.icon_user_default, titleBar.getRightRoundImageView(), true);
            }
        } catch (Exception e) {
            GlideImageLoader.getInstance().displayFileImageCached(R.drawable.icon_user_default, titleBar.getRightRoundImageView(), true);
        }
    }

    /**
     * 拦截聊天列表上的触摸事件
     */
    private void disableTouchIntercept() {
        interceptLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // true 拦截触摸事件
            }
        });
    }
    /**
     * Milliseconds before the next message as computed by performNextMessage, before the 1.05
     * division. The notification bar reuses it for timing.
     */
    private long delayTime;
    private int notifyType; // 右上角类型
    private RelativeLayout notifyBar;

    /**
     * Public field, passed to RequireManager by the handler's checkBuyRequire and by both choice
     * checks.
     */
    public RequireManager.BuyChapterRequire requireListener = new RequireManager.BuyChapterRequire() {
        @Override
        public void onRequire(MikoTextMessage msg) {
            // 判断章节是否有购买记录
            final String storyid = GameManager.INSTANCE.getCurrentStoryid();
            // Stories "2" to "5" query their own trade records. Any other story id queries "2".
            String queryId = "2";
            switch (storyid) {
                case "2":
                    queryId = "2";
                    break;
                case "3":
                    queryId = "3";
                    break;
                case "4":
                    queryId = "4";
                    break;
                case "5":
                    queryId = "5";
                    break;
            }
            // A stored trade record for the chapter counts as bought, so the story continues
            // without a prompt.
            if (!ToolUtil.isListEmpty(DatabaseController.getInstance().queryTradeInfoByStoryid(queryId))) // 数据库有值,就按照之前的逻辑走
                return;
            // 断层处理-提示充值
            messageHandler.removeCallbacksAndMessages(null);
            pendingMessage = msg;
            MessageType type = msg.getType();
            Logger.getInstance().info("\n断层出现在这里。。。。。。。。。。。。。。。");
            String content = msg.getContents(Language.ZH_CN);
            Logger.getInstance().info("\ntype.TAG: " + type.TAG + "\t\ttype.TAG_NUMBER: " + type.TAG_NUMBER + "\n信息id是:" + msg.getId() + "\n>>内容是:" + content);
            MaterialDialog dialog = MaterialDialog.create(ChatActivity.this, StringUtil.getResourceString(R.string.dialog_play_free_end), StringUtil.getResourceString(R.string.dialog_play_free_end_content),
                    0, new MaterialDesignDialogView.DialogClickListener() {
                        @Override
                        public boolean onPositiveClick() {
                            if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
                                if (buyPopup == null) {
                                    buyPopup = new PopupBuy(ChatActivity.this, false);
                                }
                                List<GameSelectInfo> chapterStateList = GameStateUtil.getChapterStateList();
                                // The chapter state list is indexed one below the story id. For
                                // example, story "4" reads index 3. Any other story uses index 0.
                                int ampIndex = 0;
                                switch (storyid) {
                                    case "2":
                                        ampIndex = 1;
                                        break;
                                    case "3":
                                        ampIndex = 2;
                                        break;
                                    case "4":
                                        ampIndex = 3;
                                        break;
                                    case "5":
                                        ampIndex = 4;
                                        break;
                                }
                                GameSelectInfo gameSelectInfo = chapterStateList.get(ampIndex);
                                buyPopup.updateGameState(gameSelectInfo.getMainStateInfo());
                            } else {
                                ToastUtil.showToastShort("投喂前需要先登录喔!");
                                showLoginIfNotLoggedIn();
                            }
                            return true;
                        }

                        // Declining clears both the handler queue and the offline queue, so the
                        // story stays halted at the gate.
                        @Override
                        public boolean onNegativeClick() {
                            // 清空队列
                            messageHandler.removeCallbacksAndMessages(null);
                            offlineChatData.clear();
                            return true;
                        }
                    }).setOkText(StringUtil.getResourceString(R.string.dialog_play_free_end_pay))
                    .setCancelText(StringUtil.getResourceString(R.string.dialog_play_free_end_cancel));
            // The dialog cannot be dismissed with back. It is shown only if UnlockManager still
            // reports the current story as locked.
            dialog.setCancelable(false);
            if (!UnlockManager.hasUnlocked(GameManager.INSTANCE.getCurrentStoryid()))
                dialog.showSafely();
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread. handleMessage can therefore touch views, and every scheduled chat message arrives
     * there in order.
     */
    private Handler messageHandler = new Handler() {

        // Set by avatarRequire when RequireManager matches an avatar requirement.
        // checkAvatarRequire runs after the check below in handleMessage, so the avatar and title
        // switch take effect while the following message is handled.
        private boolean mikoAppeared;

        private RequireManager.MikoAvatarRequire avatarRequire = new RequireManager.MikoAvatarRequire() {
            @Override
            public void onRequire(MikoTextMessage msg) {
                mikoAppeared = true;
            }
        };

        // Drops the delivered message from the offline queue, applies any pending avatar switch,
        // and records side data. It then checks the avatar and purchase requirements. Game-state
        // messages go to handleGameState and are not appended here, which stops the loop until a
        // button is pressed. All other messages are appended, the next one is scheduled, and the
        // story state is saved.
        @Override
        public void handleMessage(Message msg) {
            // A Message whose obj is null fails the instanceof check and is ignored. This is how a
            // null nextMessage from performNextMessage ends the loop quietly.
            if (msg != null && msg.obj instanceof BaseChatMessage) {
                BaseChatMessage msgListData = (BaseChatMessage) msg.obj;
                if (!ToolUtil.isListEmpty(offlineChatData)) {
                    // Removes the matching queued entry, if any. A message that was not queued
                    // leaves the queue unchanged.
                    offlineChatData.remove(msgListData); // 每发送1条消息就从离线消息中移除一条
                }

                if (mikoAppeared) {// 登场消息
                    chatAdapter.setShowAvatar(true);
                    showTitle("Miko");
                    mikoAppeared = false;
                }
                Logger.ds("handleMessage: _____________________________我要的id: " + msgListData.getId() + "\t\t\t当前所在天数: " + msgListData.getDay());
                saveMessageRecords(msgListData);// 日志/词条/图片等
                checkAvatarRequire(msgListData);
                checkBuyRequire(msgListData);
                /**
                 * 判断消息是不是游戏状态
                 * 是：则走对应的逻辑
                 * 否：就走流程
                 */
                if (isGameStateMessage(msgListData)) {
                    handleGameState(msgListData);
                } else { // 添加数据和发送下一个消息
                    addMessageToAdapter(msgListData);
                    // Scheduling the next message before saving means the save includes the
                    // current message id recorded by performNextMessage.
                    performNextMessage(msgListData);
                    GameManager.INSTANCE.saveCurrentStoryState(16);

                }
                if (StringUtil.noEmpty(msgListData.getContents(Language.ZH_CN))) {
                    Logger.ds("subtitleLine  >>>>>>>>>>  " + msgListData.getContents(Language.ZH_CN));
                }
            }
        }

        private void checkAvatarRequire(BaseChatMessage msgListData) {
            RequireManager.INSTANCE.checkRequireMessage(msgListData, avatarRequire);
        }

        private void checkBuyRequire(BaseChatMessage msgListData) {
            RequireManager.INSTANCE.checkRequireMessage(msgListData, requireListener);
        }

        // CHOICE_TEXT shows the option buttons. GAME_BE runs the death flow and saves state 18.
        // GAME_END runs the win flow and saves state 17. GAME_CAST goes straight to finishGame.
        // Both endings post status 99 to the notification bar. A null message shows error toast
        // 10012.
        private boolean handleGameState(BaseChatMessage msgListData) {
            boolean isHandled = false;
            if (msgListData == null) {
                ErrorTips.showErrorToast(10012);
            } else {
                MessageType type = msgListData.getType();
                if (type == MessageType.CHOICE_TEXT) {/*选择框*/
                    ChatActivity.this.showChoices(msgListData);
                    isHandled = true;
                }
                if (type == MessageType.GAME_BE) {/*游戏结束*/
                    handleDeath(msgListData);
                    Logger.ds(">> 失败-死亡结局");
                    GameManager.INSTANCE.saveCurrentStoryState(18);
                    if (ChatAdapter.statusListener != null)
                        ChatAdapter.statusListener.onStatusChanged(99);
                    isHandled = true;
                }
                if (type == MessageType.GAME_END) {/*游戏结束*/
                    handleWin(msgListData);
                    Logger.ds(">> 胜利-通关字幕");
                    UmengManager.INSTANCE.finishLevel(GameManager.INSTANCE.getCurrentStoryid(), "1");
                    GameManager.INSTANCE.saveCurrentStoryState(17);
                    if (ChatAdapter.statusListener != null)
                        ChatAdapter.statusListener.onStatusChanged(99);
                    isHandled = true;
                }
                if (type == MessageType.GAME_CAST) {/*游戏结束*/
                    ChatActivity.this.finishGame(msgListData);
                    UmengManager.INSTANCE.finishLevel(GameManager.INSTANCE.getCurrentStoryid(), "1");
                    isHandled = true;
                }
                return isHandled;
            }
            return false;
        }

        // Only these four types stop the normal flow. GAME_HE, for example, is appended like any
        // other message.
        private boolean isGameStateMessage(BaseChatMessage msgListData) {
            if (msgListData != null) {
                BaseChatMessage baseMsg = msgListData;
                MessageType type = baseMsg.getType();
                if (type == MessageType.GAME_CAST || type == MessageType.GAME_END || type == MessageType.GAME_BE || type == MessageType.CHOICE_TEXT) {
                    return true;
                }
            }
            return false;
        }
    };

    // 核心方法: 计算下一条消息及其延迟,并发送到消息队列
    private void performNextMessage(BaseChatMessage lastMsg) {
        if (lastMsg != null) {
            Logger.getInstance().info("\nMsgId: " + lastMsg.getId());
        }
        // Queued offline messages take priority over lastMsg.
        boolean isResend = !ToolUtil.isListEmpty(offlineChatData);
        delayTime = 0;
        BaseChatMessage nextMessage;
        long now = System.currentTimeMillis();
        // 有离线消息,则先把离线消息处理了
        if (isResend) {
            nextMessage = offlineChatData.get(0);
            GameManager.INSTANCE.recordCurrentMessageId(nextMessage.getId());
            Logger.ds("有离线消息: " + nextMessage.getContents(Language.ZH_CN));
            // The delay is the time left until the message's display time. For example, a display
            // time 5000 ms in the future gives 5000. A time already passed gives 0, which the
            // random step below turns into 100 to 500 ms.
            long offset = now - nextMessage.getDisPlayTime();
            delayTime = offset < 0 ? Math.abs(offset) : 0;
        } else {
            Logger.ds("没有离线消息");
            // Without a starting message, the list is searched from its end for one with a nextid.
            // If none exists, the first story message is used.
            if (lastMsg == null) {
                lastMsg = findLastMessageWithNext();
                if (lastMsg == null) {
                    nextMessage = GameManager.INSTANCE.getFirstMessage();
                    if (nextMessage == null) {
                        Logger.ds("nextMessage空了");
                        return;
                    } else {
                        Logger.ds("第一条消息");
                        GameManager.INSTANCE.recordCurrentMessageId(nextMessage.getId());
                        delayTime = nextMessage.getNextMessageDelayTime();
                    }
                } else {
                    Logger.ds("继续发最近的消息");
                    // The recursive call records the delay and posts the next message, so this
                    // call returns without running the tail again.
                    performNextMessage(lastMsg);
                    nextMessage = null;
                    return;
                }
            } else {
                Logger.getInstance().info("==w", "performNextMessasge  >>>  当前消息的type  " + lastMsg.getType());
                GameManager.INSTANCE.recordCurrentMessageId(lastMsg.getId());
                // The next message comes from lastMsg's nextid. An unknown id yields null and the
                // delay stays 0.
                nextMessage = GameManager.INSTANCE.getChatMessage(lastMsg.getNextid());
                delayTime = 0;
                if (nextMessage != null) {
                    delayTime = lastMsg.getNextMessageDelayTime();
                } else {
                    Logger.getInstance().error("==w", "nextMessage为空，后续执行判断是否特殊msg");
                }
            }
        }

        // 偏移处理
        if (delayTime == 0) {
            // 延迟在100-500毫秒
            delayTime = RandomUtil.random(100, 500);
        } else {
            // 额外延迟100-300毫秒
            delayTime = delayTime + RandomUtil.random(100, 300);
        }

        // Reaching a GAME_HE message turns off the no-wait fast mode.
        if (nextMessage != null && nextMessage.getType() == MessageType.GAME_HE) {
            AppConfig.fastMode = false;
        }
        // A null next message becomes a synthetic GAME_END only when lastMsg was itself GAME_END.
        // Otherwise it stays null, and handleMessage ignores the posted Message.
        if (nextMessage == null) nextMessage = createGameEndMessage(lastMsg);
        // GameManager stores the delay before the 1.05 division.
        GameManager.INSTANCE.recordNextDelayTime(delayTime);
        // The actual wait is slightly shorter than the recorded delay. For example, a 2000 ms
        // delay plus an extra 200 gives 2200, posted after 2095 ms. Fast mode posts with no wait.
        messageHandler.sendMessageDelayed(buildHandlerMessage(nextMessage), AppConfig.fastMode ? 0 : (long) (delayTime / 1.05));
        // Death statistics are sent when a GAME_BE message is scheduled, not when it is delivered.
        reportDeath(nextMessage);
    }

    /**
     * Walks backward from the newest item and returns the first non-null message with a non-empty
     * nextid. It returns null for an empty list or when no item has one.
     */
    private BaseChatMessage findLastMessageWithNext() {// 最后一个带nextid的消息
        BaseChatMessage msg = null;
        if (!ToolUtil.isListEmpty(this.chatData)) {
            for (int i = this.chatData.size() - 1; i >= 0; i--) {
                BaseChatMessage message = this.chatData.get(i);
                if (message != null && StringUtil.noEmpty(message.getNextid())) {
                    msg = message;
                    break;
                }
            }
        }
        return msg;
    }

    /**
     * Message.obtain takes a pooled Message with this handler as target. obj carries the chat
     * message into handleMessage.
     */
    private Message buildHandlerMessage(BaseChatMessage msgListData) {
        Message message = Message.obtain(this.messageHandler);
        message.obj = msgListData;
        return message;
    }

    /**
     * Returns a fresh GAME_END message only after a GAME_END. Every other input, including null,
     * gives null.
     */
    private BaseChatMessage createGameEndMessage(BaseChatMessage lastMsg) {
        BaseChatMessage nextMessage = null;
        GameMessageImpl gameEndMessage;
        if (lastMsg != null && lastMsg.getType() == MessageType.GAME_END) {
            gameEndMessage = new GameMessageImpl();
            gameEndMessage.setType(MessageType.GAME_END);
            nextMessage = gameEndMessage;
        }
        return nextMessage;
    }

    /**
     * 删除removeId之后的日志和聊天数据
     *
     * @param removeId
     */
    private void removeDataAfterId(final String removeId) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 先删除最近的日志
                List<DailyListData> dailyList = DailyLogManager.getInstance().getDailyList();
                List<DailyListData> removeData = new ArrayList<>();

                for (int i = 0; i < dailyList.size(); i++) {
                    DailyListData data = dailyList.get(i);
                    String storyID = data.getStoryID();
                    if (StringUtil.isEmpty(storyID)) {
                        Logger.ds(">> 删除日志 继续下一个..");
                        continue;
                    }
                    if (StringUtil.noEmpty(removeId)) {
                        String dailyID = removeId.substring(0, removeId.indexOf("_"));
                        String dlseID = storyID.substring(0, storyID.indexOf("_"));
                        if (dailyID.equals(dlseID)) {
                            String removeSN = removeId.substring(removeId.indexOf("_") + 1, removeId.length());
                            String dlsSN = storyID.substring(storyID.indexOf("_") + 1, storyID.length());
                            if (StringUtil.isEmpty(removeSN)) {
                                Logger.ds("当前日志sNum为空...");
                                continue;
                            }
                            int remove = Integer.parseInt(removeSN);
                            int dls = Integer.parseInt(dlsSN);
                            if (dls >= remove) { // 大于等于删除节点的
                                removeData.add(dailyList.get(i));
                            }
                        }
                    }
                }
                // Removal happens after the scan, so removing entries does not shift indices
                // during the loop.
                for (int i = 0; i < removeData.size(); i++) {
                    dailyList.remove(removeData.get(i));
                }
            }
        });


        // Finds the first chat item whose id equals removeId, then removes every item after it,
        // keeping the match. For example, with 10 items and a match at 6, items 9, 8 and 7 go and
        // 7 remain. With no match nothing is removed.
        int index = -1;
        for (int i = 0; i < this.chatData.size(); i++) {
            if (TextUtils.equals(this.chatData.get(i).getId(), removeId)) {
                index = i;
                Logger.d("removeDatasAfterId: 停止计数 I: " + i);
                break;
            }
        }
        if (index > -1) {
            for (int i = this.chatData.size() - 1; i > index; i--) {
                this.chatData.remove(i);
            }
        }
        // GameManager is told about the trimmed state after both trims are started.
        GameManager.onUpdate();
        Logger.d("logcat ----remain----- " + this.chatData.get(0).getId());
    }

    /**
     * The panel appears after the message's next delay plus 300 ms (immediately in fast mode), on
     * the UI thread through choicePanel.postDelayed. It unlocks clicks, sets labels and visibility
     * by type, tags both buttons with the message for onClick, and slides the panel in.
     */
    private void showChoices(@NonNull final BaseChatMessage message) {
        if (message != null) {
            this.choicePanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                    MessageType type = message.getType();
                    ChoiceTextMessage choiceMsg;
                    if (type == MessageType.CHOICE_TEXT) {
                        choiceMsg = (ChoiceTextMessage) message;
                        UIHelper.setViewVisibility(View.VISIBLE, leftButton);
                        UIHelper.setViewVisibility(View.VISIBLE, rightButton);
                        leftButton.setText(choiceMsg.getContents(0, GameManager.INSTANCE.getLanguage()));
                        rightButton.setText(choiceMsg.getContents(1, GameManager.INSTANCE.getLanguage()));
                        // The empty user message becomes the last chat item. applyChoice later
                        // fills it with the chosen option.
                        addUserPlaceholder();
                    }

                    // A death shows only the left button, labelled restart, plus the selection
                    // title, and posts status 99.
                    if (type == MessageType.GAME_BE) { // 显示死亡按钮
                        leftButton.setText(R.string.game_select_restart);
                        if (ChatAdapter.statusListener != null)
                            ChatAdapter.statusListener.onStatusChanged(99);
                        UIHelper.setViewVisibility(View.VISIBLE, selectTitleView);
                        UIHelper.setViewVisibility(View.GONE, rightButton);
                    } else {
                        UIHelper.setViewVisibility(View.GONE, selectTitleView);
                        UIHelper.setViewVisibility(View.VISIBLE, rightButton);
                    }

                    int selectColor;
                    // An ending turns the right button red and labels the buttons share and change
                    // chapter.
                    if (type == MessageType.GAME_END) { // 显示胜利按钮
                        Logger.d("结局了...");
                        if (ChatAdapter.statusListener != null)
                            ChatAdapter.statusListener.onStatusChanged(99);
                        selectColor = R.drawable.btn_selector_red;
                        leftButton.setText(R.string.game_select_share);
                        rightButton.setText(R.string.game_select_change);
                    } else {
                        selectColor = R.drawable.btn_selector;
                    }

                    rightButton.setBackgroundResource(selectColor);

                    if (choicePanel.getVisibility() != View.VISIBLE) {
                        choicePanel.setVisibility(View.VISIBLE);
                    }
                    leftButton.setTag(message);
                    rightButton.setTag(message);
                    animateChoicesIn();
                }
            }, AppConfig.fastMode ? 0 : message.getNextMessageDelayTime() + 300);
        }
    }

    /**
     * Static, so it outlives this activity and is shared by every instance. It is called from a
     * TaskExecutor thread in setupBuyPopup.
     */
    public static ChatActivity.BuyCallback buyCallback;

    public static void setBuyCallback(ChatActivity.BuyCallback callback) {
        buyCallback = callback;
    }

    /**
     * Before the panel has been measured its height is 0, so 80 times AppConfig.density is used
     * instead. For example, density 3 gives 240 px. The panel slides up from that offset to 0 over
     * 400 ms while the list moves at the same time.
     */
    private void animateChoicesIn() {
        ObjectAnimator choiceAmin = ObjectAnimator.ofFloat(choicePanel, View.TRANSLATION_Y, choicePanel.getHeight() == 0 ? 80 * AppConfig.density : choicePanel.getHeight(), 0);
        choiceAmin.setInterpolator(new DecelerateInterpolator());
        choiceAmin.setDuration(400);
        ObjectAnimator containerAmin = ObjectAnimator.ofFloat(recyclerView, View.TRANSLATION_Y, 0, -choicePanel.getHeight() == 0 ? -80 * AppConfig.density : -choicePanel.getHeight());
        containerAmin.setInterpolator(new DecelerateInterpolator());
        containerAmin.setDuration(400);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(choiceAmin, containerAmin);
        animatorSet.start();
    }

    /**
     * The panel slides down by its height, or 80 times density if unmeasured. The list animates
     * from its current y back to 0, both over 400 ms.
     */
    private void animateChoicesOut() {
        ObjectAnimator choiceAmin = ObjectAnimator.ofFloat(choicePanel, View.TRANSLATION_Y, 0, choicePanel.getHeight() == 0 ? 80 * AppConfig.density : choicePanel.getHeight());
        choiceAmin.setInterpolator(new DecelerateInterpolator());
        choiceAmin.setDuration(400);
        ObjectAnimator containerAmin = ObjectAnimator.ofFloat(recyclerView, View.TRANSLATION_Y, recyclerView.getY(), 0);
        containerAmin.setInterpolator(new DecelerateInterpolator());
        containerAmin.setDuration(400);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(choiceAmin, containerAmin);
        animatorSet.start();
    }

    private void addMessageToAdapter(@NonNull BaseChatMessage message) {
        chatAdapter.addMessage(message);
        // In fast mode, messages arrive with no delay, so the whole list is redrawn instead of
        // relying on the add animation.
        if (AppConfig.fastMode) {
            chatAdapter.notifyDataSetChanged();
        }
        scrollToBottom(19, null);
    }

    @Override
    protected void onStop() {
        // Progress is saved before the platform stop.
        saveProgress();
        super.onStop();
        Logger.ds(">> onStop: 停止...");
        reportAppState("stop");

    }

    /**
     * GameManager's chat data is refreshed first, so it holds the current list. The async save is
     * skipped once the exit flow has set isSaving.
     */
    private void saveProgress() {
        GameManager.INSTANCE.refreshChatData(chatData);
        if (!isSaving) {// not saving
            GameManager.INSTANCE.saveDataAsync(chatData, offlineChatData, new SaveDataManager.SaveCallback() {
                @Override
                public void onSuccess() {
                    Logger.d(">> 保存成功");
                }

                @Override
                public void onFailure() {
                    Logger.d("onSaveFailed: 保存失败");
                }
            }, true);
        }
    }

    /**
     * The placeholder carries no content until applyChoice fills it.
     */
    private void addUserPlaceholder() {
        addMessageToAdapter(new UserTextMessage());
    }

    /**
     * Works only when the last chat item is the USER_TEXT placeholder from showChoices; otherwise
     * nothing changes and the panel stays. The placeholder takes the option's text and nextid, the
     * choice's id and the index, then the loop continues from it. For example, the left button
     * picks index 0 and that option's nextid. An index past the option count shows error toast
     * 10011.
     */
    private void applyChoice(ChoiceTextMessage message, int index) {
        if (message == null) {
            Logger.getInstance().error("msg is error");
            return;
        }
        if (index == -1) {
            Logger.getInstance().error("index can not be -1");
            return;
        }

        // 当选择单选框的时候
        int currentPosition = this.chatData.size() - 1;
        if (currentPosition < 0) currentPosition = 0;
        if (this.chatData.size() == 0) {
            Logger.ds("chatData没有数据");
            return;
        }
        BaseChatMessage managedMessage = this.chatData.get(currentPosition);
        if (managedMessage.getType() == MessageType.USER_TEXT) {
            UserTextMessage mgMessage = (UserTextMessage) managedMessage;
            if (index >= message.getChoicesCount()) {
                Logger.getInstance().error("index大于choice的大小");
                ErrorTips.showErrorToast(10011);
                return;
            }
            ChoiceTextModel model = message.getChoicesList().get(index);
            mgMessage.setContents(model.getContents());
            mgMessage.setId(message.getId());
            mgMessage.setOptionid(index);
            mgMessage.setNextid(model.getNextid());
            chatAdapter.notifyItemChanged(currentPosition);
            animateChoicesOut();
            scrollToBottom(19, null);
            performNextMessage(mgMessage);
        }
    }

    /**
     * A gap of more than 50 items between getItemCount() and chatLayoutManager.findLastVisibleItemPosition() uses speed mode
     * 16. More than 20 uses 17. Anything smaller uses the given mode.
     */
    private void scrollToBottom(int mode, @Nullable ScrollSpeedLinearLayoutManger.OnScrollFinishListener listener) {
        // The gap counts items between the last visible position and the end. For example, 100
        // items with 40 visible gives 60 and the fastest mode, 16.
        if (this.chatAdapter.getItemCount() - this.chatLayoutManager.findLastVisibleItemPosition() > 50) {
            this.chatLayoutManager.setScrollSpeedMode(16);
            this.recyclerView.smoothScrollToPosition(this.chatAdapter.getItemCount());
        } else if (this.chatAdapter.getItemCount() - this.chatLayoutManager.findLastVisibleItemPosition() > 20) {
            this.chatLayoutManager.setScrollSpeedMode(17);
            this.recyclerView.smoothScrollToPosition(this.chatAdapter.getItemCount());
        } else {
            this.chatLayoutManager.setScrollSpeedMode(mode);
            this.recyclerView.smoothScrollToPosition(this.chatAdapter.getItemCount());
        }
        // The listener is replaced on every call. Passing null clears the one handleDeath may have
        // set.
        this.chatLayoutManager.setScrollListener(listener);
    }

    @Override
    public void onFirstButtonClick() {
        super.onFirstButtonClick();
        Logger.ds("前往-我的主页");
        ActivityLauncher.startToHomepageActivity(this, -1);
    }

    @Override
    public void onBackClick() {
        boolean isFirstTime = PrefsStore.getBoolean("is_first_run_app", true);
        if (isFirstTime) {
            titleBar.setLeftRedDotShow(false);
            PrefsStore.putBoolean("is_first_run_app", false);
        }
        ActivityLauncher.startToChapterSelectActivity(this, 0);
    }

    @Override
    public void onSecondButtonClick() {
        // The second title-bar button opens the play info screen.
        super.onSecondButtonClick();
        ActivityLauncher.startToPlayInfoActivity(this);
    }

    @Override
    public void onThirdButtonClick() {
        super.onThirdButtonClick();
        SettingView settingView = new SettingView(this);
        settingView.showPopupWindow();

    }

    /**
     * The last chat item decides the click lock. Taps are dropped while clickLocked is true,
     * unless that item is GAME_BE or GAME_HE. Choices past a chapter's free part are stopped by
     * checkLockedChoice. The exact gate choice goes through checkChoiceRequire, and only a choice
     * needing no purchase reaches onChoiceClick.
     */
    @Override
    public void onClick(View view) {
        //解决多次点击的问题
        BaseChatMessage msg = chatData.get(chatData.size() - 1);
        if (msg == null) return;
        if (clickLocked && isInteractive(msg)) return;
        MusicManager.INSTANCE.playButtonMusicIfOn();

        BaseChatMessage chatMessage = (BaseChatMessage) view.getTag();

        if (checkLockedChoice(chatMessage)) return;
        switch (view.getId()) {

            case R.id.btn_left:
                // 1. 先检查是否需要购买
                // 2. 是则直接弹框
                // 3. 否则继续
                if (chatMessage != null) {
                    Logger.getInstance().info("\n左边的按钮: " + chatMessage.getId());
                    boolean isNeedBuy = checkChoiceRequire(chatMessage);
                    if (!isNeedBuy) {
                        this.onChoiceClick(chatMessage, true);
                    }
                }
                break;
            case R.id.btn_right:
                if (chatMessage != null) {
                    Logger.getInstance().info("\n右边的按钮: " + chatMessage.getId());
                    boolean isNeedBuy = checkChoiceRequire(chatMessage);
                    if (!isNeedBuy) {
                        this.onChoiceClick(chatMessage, false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Matches the exact gate choice of stories 2 to 5, for example "S3_choicee_59". When that
     * story is still locked it fires the purchase prompt and returns true. A null Miko message or
     * an unlocked story returns false.
     */
    public boolean checkChoiceRequire(BaseChatMessage chatMessage) {
        if (TextUtils.equals(chatMessage.getId(), "S2_choicee_32")
                && mikoTextStart != null && !UnlockManager.hasUnlocked("2")) {
            RequireManager.INSTANCE.checkRequireMessage(mikoTextStart, requireListener);
            return true;
        } else if (TextUtils.equals(chatMessage.getId(), "S3_choicee_59")
                && mikoTextQuestion != null && !UnlockManager.hasUnlocked("3")) {
            RequireManager.INSTANCE.checkRequireMessage(mikoTextQuestion, requireListener);
            return true;
        } else if (TextUtils.equals(chatMessage.getId(), "S4_choicee_35")
                && mikoTextCheck != null && !UnlockManager.hasUnlocked("4")) {
            RequireManager.INSTANCE.checkRequireMessage(mikoTextCheck, requireListener);
            return true;
        } else if (TextUtils.equals(chatMessage.getId(), "S5_choicee_21")
                && mikoTextCamp != null && !UnlockManager.hasUnlocked("5")) {
            RequireManager.INSTANCE.checkRequireMessage(mikoTextCamp, requireListener);
            return true;
        }
        return false;
    }

    /**
     * Choice ids have the form "S<story>_choicee_<n>", and split("_")[2] yields n. For example,
     * "S3_choicee_60" gives 60, which is above 59, so a locked story 3 triggers the prompt and
     * returns true. "S3_choicee_59" returns false here and is caught by checkChoiceRequire
     * instead. Null messages and null ids return false.
     */
    public boolean checkLockedChoice(BaseChatMessage chatMessage) {
        if (chatMessage == null) return false;
        if (chatMessage.getId() == null) return false;

        boolean need2pay = false;
        if (chatMessage.getId().startsWith("S2_choicee_")) {
            int chapterId = Integer.parseInt(chatMessage.getId().split("_")[2]);
            if (chapterId > 32 && !UnlockManager.hasUnlocked("2")) {
                need2pay = true;
                RequireManager.INSTANCE.checkRequireMessage(mikoTextStart, requireListener);
            }
        } else if (chatMessage.getId().startsWith("S3_choicee_")) {
            int chapterId = Integer.parseInt(chatMessage.getId().split("_")[2]);
            if (chapterId > 59 && !UnlockManager.hasUnlocked("3")) {
                need2pay = true;
                RequireManager.INSTANCE.checkRequireMessage(mikoTextQuestion, requireListener);
            }
        } else if (chatMessage.getId().startsWith("S4_choicee_")) {
            int chapterId = Integer.parseInt(chatMessage.getId().split("_")[2]);
            if (chapterId > 35 && !UnlockManager.hasUnlocked("4")) {
                need2pay = true;
                RequireManager.INSTANCE.checkRequireMessage(mikoTextCheck, requireListener);
            }
        } else if (chatMessage.getId().startsWith("S5_choicee_")) {
            int chapterId = Integer.parseInt(chatMessage.getId().split("_")[2]);
            if (chapterId > 21 && !UnlockManager.hasUnlocked("5")) {
                need2pay = true;
                RequireManager.INSTANCE.checkRequireMessage(mikoTextCamp, requireListener);
            }
        }
        return need2pay;
    }

    /**
     * The restart button waits until the slow scroll to the death message has finished, and the
     * failed level is reported at that point.
     */
    private void handleDeath(final BaseChatMessage message) {
        scrollToBottom(18, new ScrollSpeedLinearLayoutManger.OnScrollFinishListener() {
            @Override
            public void onScrollFinished() {
                UmengManager.INSTANCE.failedLevel(GameManager.INSTANCE.getCurrentStoryid(), "1"); // 失败

                showChoices(message);
            }
        });
    }

    /**
     * After 800 ms the ending message is added through the adapter directly, so scrolling happens
     * only at the end. When its typing finishes, a GAME_END message without animation goes to
     * finishGame, which hides the touch layer and shows the share and change buttons.
     */
    private void handleWin(final BaseChatMessage message) {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                GameManager.INSTANCE.saveCurrentStoryState(17);
                chatAdapter.addMessage(message);
                chatAdapter.setTypeViewListener(new TypeTextView.OnTypeListener() {
                    @Override
                    public void onTypeStart() {
                    }

                    @Override
                    public void onTypeEnd() {
                        // 字幕播放完后显示通关按钮,不再播放动画
                        BaseChatMessage gameEndMessage = new GameMessageImpl();
                        gameEndMessage.setType(MessageType.GAME_END);
                        gameEndMessage.setNeedAnima(false);
                        interceptLayout.setVisibility(View.GONE);

                        finishGame(gameEndMessage); // 展示最底层按钮
                    }
                });
                scrollToBottom(18, null);
            }
        }, 800);
    }

    /**
     * 游戏结束ー通关
     *
     * @param bM
     */
    private void finishGame(BaseChatMessage bM) {
        // The touch layer goes away before the buttons appear, then a login is requested for users
        // without one.
        interceptLayout.setVisibility(View.GONE);
        showChoices(bM);
        this.showLoginIfNotLoggedIn();
    }

    /**
     * @param msg
     * @param isLeft 是否点击了左边的按钮
     */
    private void onChoiceClick(@NonNull BaseChatMessage msg, boolean isLeft) {
        clickLocked = true;
        MessageType type = msg.getType();
        if (type == MessageType.CHOICE_TEXT) {
            applyChoice((ChoiceTextMessage) msg, isLeft ? 0 : 1);
        }
        if (type == MessageType.GAME_BE) {
            GameManager.onUpdate();
            gotoSomedayPopup.showForStory(GameManager.INSTANCE.getCurrentStoryid());
        }
        if (type == MessageType.GAME_END) {
            if (isLeft) {
                shareMenuHandler.showPopup();
            } else {
                // 选择
                ActivityLauncher.startToChapterSelectActivity(this, 0);
            }
        }
    }

    /**
     * Returns false for null, GAME_BE and GAME_HE, so onClick lets those taps through even while
     * clicks are locked.
     */
    private boolean isInteractive(BaseChatMessage msg) {
        if (msg == null) return false;
        MessageType type = msg.getType();
        if (type == MessageType.GAME_BE || type == MessageType.GAME_HE)

            return false;
        return true;
    }

    /**
     * 记录消息带来的日记、词典、动态和图片
     *
     * @param msg
     */
    public void saveMessageRecords(BaseChatMessage msg) {
        final String mid = msg.getId();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String day = msg.getDay();
                String dailyid = msg.getDaily();
                if (dailyid != null) {
                    Logger.ds(">> 日记: " + dailyid);
                    DailyLogManager.getInstance().addDailyText(dailyid, mid, day);
                    AppConfig.dailyNeedsUpload = true;
                }
                String dicid = msg.getDictionary();
                if (dicid != null) {
                    Logger.ds(">> 词典Id: " + dicid);
                    DictionaryData data2 = new DictionaryData();
                    data2.setStatus(1);
                    List<HashMap<String, List<DictionaryData>>> dicList = DictionaryManager.getInstance().getUnlockedDictionaries();
                    boolean findDic = false;
                    OUT:
                    for (int i = 0; i < dicList.size(); i++) {
                        String storyID = msg.getId();
                        // The lookup key is the part of the message id between the first character
                        // and the first "_", with ".1" added when the id contains "E". For
                        // example, "S3_429" gives "3", which matches map keys "3" or "3_..."
                        // through their part before "_".
                        String storyType = storyID.substring(1, storyID.indexOf("_")); // 选取中间的数字
                        String storyID2;
                        if (storyID.contains("E")) {
                            storyID2 = storyType + ".1";
                        } else {
                            storyID2 = storyType;
                        }
                        for (Map.Entry<String, List<DictionaryData>> entry : dicList.get(i).entrySet()) {
                            String key = entry.getKey();
                            Logger.ds("key: " + key);
                            String subsPrefix;
                            if (key.contains("_")) {
                                subsPrefix = key.substring(0, key.indexOf("_"));
                                Logger.ds("subsPrefix: " + subsPrefix);
                            } else {
                                subsPrefix = key;
                            }
                            if (subsPrefix.equals(storyID2)) {
                                List<DictionaryData> dicSets = entry.getValue();
                                for (int j = 0; j < dicSets.size(); j++) {
                                    DictionaryData dicData = dicSets.get(j);
                                    if (dicData.getDicId().equals(dicid)) {
                                        data2.setTitle(dicData.getTitle());
                                        data2.setContent(dicData.getContent());
                                        findDic = true;
                                        break;
                                    }
                                }
                            }
                            if (findDic) break OUT;
                        }
                    }
                    // When no entry matches, the record is still added, holding only status 1 and
                    // no title or content.
                    DailyLogManager.getInstance().addDictionary(data2, dicid, mid, day);
                    ChatAdapter.isFirstTime = true;
                }
                MessageType msgType = msg.getType();
                if (msgType == MessageType.SYSTEM_TIMELINE) {
                    DynamicData data = new DynamicData();
                    String content = msg.getContents(Language.ZH_CN);
                    Logger.ds(">> 动态: " + content);
                    // Timeline content has the form "image&text". Only a split into exactly two
                    // parts records a photo; any other content adds the feed item with empty data.
                    if (content.contains("&")) {
                        String[] s = content.split("&");
                        if (s.length == 2) {
                            String imgName = s[0];
                            String txt = s[1];
                            String cleanName = GameManager.INSTANCE.cleanPhotoName(imgName);
                            int imgId = ImageXManager.getResourceId(cleanName, "_t");
                            Logger.ds("添加动态图鉴---" + cleanName);
                            GameManager.INSTANCE.putPhoto(cleanName);

                            data.setImageId(imgId);
                            data.setImageName(cleanName);
                            data.setContent(txt);
                            MyUtil.refreshGallery();
                        }
                    }

                    DailyLogManager.getInstance().addDynamic(data, mid, day);
                    if (ChatAdapter.statusListener != null)
                        ChatAdapter.statusListener.onStatusChanged(2);
                } else if (msgType == MessageType.MIKO_PHOTO) {
                    ImageData data2 = new ImageData();
                    // For photos the whole content is the image name. It is cleaned for the
                    // resource lookup, while the raw name is stored.
                    String imgId = msg.getContents(Language.ZH_CN);
                    Logger.ds(">> 图片: " + imgId);
                    String cleanName = GameManager.INSTANCE.cleanPhotoName(imgId);
                    Logger.ds("添加图片图鉴---" + cleanName);
                    GameManager.INSTANCE.putPhoto(cleanName);
                    data2.setImageId(ImageXManager.getResourceId(cleanName, "_t"));
                    data2.setImageName(imgId);
                    MyUtil.refreshGallery();

                    DailyLogManager.getInstance().addImage(data2, mid, day);
                    if (ChatAdapter.statusListener != null)
                        ChatAdapter.statusListener.onStatusChanged(3);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching a dying activity. Clearing the handler
        // drops scheduled chat messages that would otherwise touch destroyed views.
        EventBus.getDefault().unregister(this);
        messageHandler.removeCallbacksAndMessages(null);

        MusicManager.INSTANCE.pauseBackgroundMusic();
        MusicManager.INSTANCE.release();
        reportAppState("destroy");
        super.onDestroy();

        Logger.ds(">> onDestroy");

    }

    @Override
    public void onBackPressed() {
        // Back first closes the first-launch guide if it is showing, and only otherwise asks about
        // exiting.
        if (guideImage.getVisibility() == View.VISIBLE) {
            guideImage.setVisibility(View.GONE);
        } else {
            showExitDialog();
        }
    }

    /**
     * Both dialogs are built once and reused. Confirming shows the saving dialog, saves the daily
     * lists, then on a TaskExecutor thread clears Glide's disk cache (which must not run on the
     * main thread) and saves the chat state. On success the dialog's button sets isSaving and
     * finishes through super.onBackPressed. On failure a toast appears.
     */
    private void showExitDialog() {

        if (this.savingDialog == null) {
            this.savingDialog = ProgressDialog2.create(this, StringUtil.getResourceString(R.string.dialog_saving_tips), 17, 0);
            this.savingDialog.setCancelable(false);
        }

        MaterialDesignDialogView.DialogPositiveListener dialogPositiveListener = new MaterialDesignDialogView.DialogPositiveListener() {
            @Override
            public boolean onPositiveClick() {
                UIHelper.safeOpenOrDismissDialog(ChatActivity.this.savingDialog, true);
                // 保存日志数据生成状态
                DailyListManager.saveAll();
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        com.bumptech.glide.Glide.get(ChatActivity.this).clearDiskCache();
                        GameManager.INSTANCE.saveData(chatData, offlineChatData, new SaveDataManager.SaveCallback() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageXManager.clearCache();
                                        PrefsStore.putBoolean("isFirstResume", true);
                                        savingDialog.setMessage(StringUtil.getResourceString(R.string.dialog_save_success));
                                        savingDialog.setButtonListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                UIHelper.safeOpenOrDismissDialog(ChatActivity.this.savingDialog, false);
                                                // Set before finishing so that onStop's saveProgress
                                                // does not start another save.
                                                isSaving = true;
                                                UmengManager.INSTANCE.finishLevel(GameManager.INSTANCE.getCurrentStoryid(), "1");
                                                UmengManager.INSTANCE.signOut();
                                                ChatActivity.super.onBackPressed();
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                ThreadUtils.runInUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToastShort(R.string.dialog_save_failed);
                                    }
                                });
                            }
                        }, true);
                    }
                });
                return true;
            }
        };
        if (this.exitDialog == null) {
            this.exitDialog = MaterialDialog.create(this, "", StringUtil.getResourceString(R.string.dialog_exit_tips), 0, dialogPositiveListener).setButtonColor(UIHelper.getResourceColor(R.color.offline_text_color)).setOkText(StringUtil.getResourceString(R.string.action_exit));
        }
        this.exitDialog.showSafely();
    }

    @Override
    public void onStateChanged() {
        GameManager.INSTANCE.saveDataAsync(chatData, offlineChatData, null, true);
    }

    /**
     * Both buttons only close the dialog.
     */
    private void showAlert(String title, String tips) {
        MaterialDialog.create(this, title, tips, 1, new MaterialDesignDialogView.DialogClickListener() {
            @Override
            public boolean onPositiveClick() {
                return true;
            }

            @Override
            public boolean onNegativeClick() {
                return true;
            }
        }).setOkText("OK").showSafely();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any focus change, such as a popup closing, unlocks the choice buttons again.
        clickLocked = false;
    }

    private void noop() {
    }

    // 死亡结局时上报统计
    private void reportDeath(BaseChatMessage message) {
        // Called from performNextMessage, so the level is finished and the death recorded with the
        // message id as soon as a GAME_BE message is scheduled.
        if (message != null && message.getType() == MessageType.GAME_BE) {
            UmengManager.INSTANCE.finishLevel(GameManager.INSTANCE.getCurrentStoryid(), "1");
            UmengManager.INSTANCE.dead(this, message.getId());
        }
    }

    /**
     * 未登录时弹出登录
     */
    private void showLoginIfNotLoggedIn() {
        // A new popup is created each time the user is not logged in.
        if (!GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
            new PopupLogin(this).loginWithSdk();
        }
    }

    /**
     * 投喂结果回调
     */
    public interface BuyCallback {
        void onPaid();
        void onUnpaid();
    }


}
