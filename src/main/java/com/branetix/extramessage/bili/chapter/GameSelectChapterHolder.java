/*
 * Binds one row of the chapter-selection list, which pairs a main chapter with an extra chapter,
 * each described by a GameStateInfo. bindInfo fills both halves and stores their states in
 * mainStateInfo and extraStateInfo. The click listeners read those fields at click time, so
 * listeners attached earlier act on the latest bind. After binding, the holder posts
 * CallToRefreshIconEvent, which every registered holder, this one included, handles in
 * onEventMainThread to fill three avatar slots per half. Chapter clicks go through onChapterClick
 * and onStoryChange and end in one of three outcomes: a close event for GameSelectActivity, a
 * toast, or a confirm dialog that switches chapter. Buy and redeem-code clicks need a logged-in
 * player and otherwise open the login popup, whose success opens the buy popup.
 */
package com.branetix.extramessage.bili.chapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseViewHolder;
import com.branetix.extramessage.bili.busevents.CallToCloseEvent;
import com.branetix.extramessage.bili.busevents.CallToRefreshIconEvent;
import com.branetix.extramessage.bili.busevents.ChangeChapterEvent;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.helper.MaterialDialog;
import com.branetix.extramessage.bili.manager.DailyListManager;
import com.branetix.extramessage.bili.manager.FeedAvatarManager;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.manager.UnlockManager;
import com.branetix.extramessage.bili.model.GameSelectInfo;
import com.branetix.extramessage.bili.model.GameStateInfo;
import com.branetix.extramessage.bili.model.system.FeedAvatar;
import com.branetix.extramessage.bili.module.chapter.FeedsList;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StatisticsUtil;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.MaterialDesignDialogView;
import com.branetix.extramessage.bili.widget.RoundedImageView;
import com.branetix.extramessage.bili.widget.popup.GotoSomedayPopup;
import com.branetix.extramessage.bili.widget.popup.PopupBuy;
import com.branetix.extramessage.bili.widget.popup.PopupLogin;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the views of both halves plus the last bound state. It subscribes to the default EventBus
 * from construction on, so it receives icon refresh events posted by any holder while registered.
 */
public class GameSelectChapterHolder extends BaseViewHolder {

    /**
     * Reads mainStateInfo when clicked, not when attached, so the click acts on whatever was bound
     * last. Before any non-null bind it does nothing.
     */
    private View.OnClickListener mainChapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mainStateInfo != null) onChapterClick(mainStateInfo);
        }
    };

    /**
     * Same as the main listener but reads extraStateInfo; bindExtraChapter attaches it to
     * extraContainer.
     */
    private View.OnClickListener extraChapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (extraStateInfo != null) onChapterClick(extraStateInfo);
        }
    };

    /**
     * Opens the non-extra buy popup (second argument false) for the main chapter. Without login it
     * shows the login toast and calls showLoginPopup(false), whose success callback opens the same
     * popup. getContext() must be an Activity or the cast throws ClassCastException.
     */
    private View.OnClickListener mainBuyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mainStateInfo != null) {
                if (!GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
                    ToastUtil.showToastShort(R.string.toast_login_before_pay);
                    showLoginPopup(false);
                } else {
                    // buyPopup keeps only the newest popup; each click replaces the reference.
                    buyPopup = new PopupBuy((Activity) getContext(), false);
                    buyPopup.updateGameState(mainStateInfo);
                }
            }
        }
    };

    /**
     * Extra counterpart: the popup is built with true and fed extraStateInfo. The login path
     * passes true, so the popup opened after login also targets the extra chapter.
     */
    private View.OnClickListener extraBuyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (extraStateInfo != null) {
                if (!GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
                    ToastUtil.showToastShort(R.string.toast_login_before_pay);
                    showLoginPopup(true);
                } else {
                    buyPopup = new PopupBuy((Activity) getContext(), true);
                    buyPopup.updateGameState(extraStateInfo);
                }
            }
        }
    };


    private View.OnClickListener mainRankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToastUtil.showToastShort("前往投喂榜");
        }
    };

    private View.OnClickListener extraRankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToastUtil.showToastShort("前往番外投喂榜");
        }
    };


    // 与主章务相关 ------------------------------------------------------------------------------------------------------------


    private PopupBuy buyPopup;

    private RoundedImageView mainCover;
    private ImageView freeFlag;
    private FrameLayout mainMask;
    private ImageView mainLock;
    private TextView unlockText;
    private TextView mainStoryName;  // 主章节名称
    private TextView mainChapterTitle;   // 章节称号
    private TextView mainStateText;  // 游戏状态标记
    private LinearLayout buyLayout;  // 投币按钮， view
    private RelativeLayout mainContainer;

    private RelativeLayout mainRankLayout;
    private TextView mainCodeText;
    private RoundedImageView avatar1;
    private RoundedImageView avatar2;
    private RoundedImageView avatar3;

    /**
     * Last non-null main state passed to bindMainChapter. A null bind does not clear it, so
     * listeners keep using the previous value.
     */
    private GameStateInfo mainStateInfo; // 主章务状态数据



    // 番外关联 ----------------------------------------------------------------------------------------------------------------

    private RelativeLayout extraBottomLayout;

    private RoundedImageView extraCover;
    private FrameLayout extraMask;
    private ImageView extraLock;
    private TextView extraStoryName; // 番外名称
    private TextView extraChapterTitle; //  番外称号
    private TextView extraStateText; // 番外游戏状态标记
    private RelativeLayout extraContainer;

    private LinearLayout extraBuyLayout; // 购买投币 view
    private RelativeLayout extraRankLayout;
    private TextView extraCodeText;
    private TextView extraUnlockText;
    private RoundedImageView extraAvatar1;
    private RoundedImageView extraAvatar2;
    private RoundedImageView extraAvatar3;

    /**
     * Last non-null extra state. It is read by the extra listeners, by the confirm button of
     * showFreeTrialDialog and by the state 19 branch of onChapterClick.
     */
    private GameStateInfo extraStateInfo; // 番外子章数据

    /**
     * List carried by the latest CallToRefreshIconEvent, indexed by story position 0 to 6 in
     * onEventMainThread.
     */
    private List<FeedsList> chapterAvatarInfos;


    public GameSelectChapterHolder(View itemView, int viewType) {
        super(itemView, viewType);
        // EventBus register throws if the subscriber is already registered. The isRegistered check
        // keeps the registration here and the one in bindInfo from colliding.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        mainCover = (RoundedImageView) findViewById(R.id.main_chapter_cover);
        freeFlag = (ImageView) findViewById(R.id.iv_free_flag);
        mainMask = (FrameLayout) findViewById(R.id.main_mask);
        mainLock = (ImageView) findViewById(R.id.main_lock);                                  // 主章锁
        unlockText = (TextView) findViewById(R.id.tv_unlock);
        mainStoryName = (TextView) findViewById(R.id.main_chapter_name);             // 主章节名称
        mainChapterTitle = (TextView) findViewById(R.id.main_chapter_title);              // 主章节称号
        mainStateText = (TextView) findViewById(R.id.main_chapter_state);             // 主章节状态描述
        buyLayout = (LinearLayout) findViewById(R.id.ll_buy);
        mainContainer = (RelativeLayout) findViewById(R.id.main_chapter_container);

        mainRankLayout = (RelativeLayout) findViewById(R.id.rl_feed_rank);
        mainCodeText = (TextView) findViewById(R.id.tv_code);
        avatar1 = (RoundedImageView) findViewById(R.id.riv_avatar1);
        avatar2 = (RoundedImageView) findViewById(R.id.riv_avatar2);
        avatar3 = (RoundedImageView) findViewById(R.id.riv_avatar3);

        extraBottomLayout = (RelativeLayout) findViewById(R.id.rl_extra_chapter_bottom);
        extraCover = (RoundedImageView) findViewById(R.id.extra_chapter_cover);
        extraMask = (FrameLayout) findViewById(R.id.extra_mask);
        extraLock = (ImageView) findViewById(R.id.extra_lock);                                  // 番外章节锁
        extraStoryName = (TextView) findViewById(R.id.extra_chapter_name);             // 番外章节名称
        extraChapterTitle = (TextView) findViewById(R.id.extra_chapter_title);              // 番外章节称号
        extraStateText = (TextView) findViewById(R.id.extra_chapter_state);             // 番外章节状态描述
        extraContainer = (RelativeLayout) findViewById(R.id.extra_chapter_container);

        extraBuyLayout = (LinearLayout) findViewById(R.id.ll_extra_buy);
        extraRankLayout = (RelativeLayout) findViewById(R.id.rl_extra_feed_rank);
        extraCodeText = (TextView) findViewById(R.id.tv_extra_code);
        extraUnlockText = (TextView) findViewById(R.id.tv_extra_unlock);
        extraAvatar1 = (RoundedImageView) findViewById(R.id.riv_extra_avatar1);
        extraAvatar2 = (RoundedImageView) findViewById(R.id.riv_extra_avatar2);
        extraAvatar3 = (RoundedImageView) findViewById(R.id.riv_extra_avatar3);

        // Height becomes width / 2.5 on the first pre-draw pass; a container 500 px wide ends up
        // 200 px tall.
        setAspectRatio(mainContainer, 2.5f);                 // 设置主线宽高比为 5 / 2 ， 并注册 view 树监听器
        setAspectRatio(extraContainer, 2.5f);               // 设置番外宽高比为 5 / 2

        // The redeem-code link needs a bound main state and a logged-in player, and the activity
        // receives the story id. Without login it takes the same toast and login path as the buy
        // button, so a successful login opens the buy popup rather than the code screen.
        mainCodeText.setOnClickListener(new View.OnClickListener() { // 跳转兑换码界面
            @Override
            public void onClick(View v) {
                if (mainStateInfo != null) {
                    if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
                        ActivityLauncher.startToGiftCodeActivity(getContext(), mainStateInfo.getStoryid());
                    } else {
                        ToastUtil.showToastShort(R.string.toast_login_before_pay);
                        showLoginPopup(false);
                    }
                }
            }
        });

        // Extra version of the code link; the login fallback passes true, so the popup shown after
        // login targets the extra chapter.
        extraCodeText.setOnClickListener(new View.OnClickListener() { // 跳转兑换码界面
            @Override
            public void onClick(View v) {
                if (extraStateInfo != null) {
                    if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
                        ActivityLauncher.startToGiftCodeActivity(getContext(), extraStateInfo.getStoryid());
                    } else {
                        ToastUtil.showToastShort(R.string.toast_login_before_pay);
                        showLoginPopup(true);
                    }
                }
            }
        });

        // closePopup is an instance field with no initializer, so it is null here for every new
        // holder and each holder builds its own popup. Clearing the popup posts CallToCloseEvent
        // for GameSelectActivity.
        if (closePopup == null) {
            closePopup = new GotoSomedayPopup((Activity) getContext());
            closePopup.setClearListener(new GotoSomedayPopup.OnClearListener() {
                @Override
                public void onClear() {
                  EventBus.getDefault().post(new CallToCloseEvent(GameSelectActivity.class));
                }
            });
        }
    }

    /**
     * 调整 cover 宽高比
     */
    private void setAspectRatio(final View view, final float ratio){
        // A null view is ignored. The listener removes itself on its first call, so the height is
        // set once per holder and later width changes are not followed.
        if (view != null){
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (params != null) {
                        // The int cast truncates: a width of 501 gives 200.4, which is stored as
                        // 200.
                        params.height = (int) (view.getWidth() / ratio);
                        view.setLayoutParams(params);
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Returning true lets the current frame draw. setLayoutParams requests a
                        // new layout, which applies the new height.
                        return true;
                    } else {
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Without layout params nothing is resized. Returning false cancels this
                        // draw pass, and the removed listener will not run again.
                        return false;
                    }
                }
            });
        }
    }


    @Override
    public void onBindData(Object data, int positon) {
        // The adapter must pass a GameSelectInfo, otherwise the cast throws ClassCastException.
        bindInfo((GameSelectInfo) data, positon);
    }

    /**
     * Main is bound before extra, and both before the icon event is posted. The event handler
     * reads mainStateInfo and extraStateInfo, so posting earlier would pick avatars for the
     * previous item's story ids.
     */
    public void bindInfo(GameSelectInfo gameInfo, int positon){
        bindMainChapter(gameInfo.getMainStateInfo());
        bindExtraChapter(gameInfo.getExtraStateInfo());

        // The icon list is fetched from UnlockManager on every bind and travels inside the event.
        List<FeedsList> icons = UnlockManager.getInstance().getUnlockItems();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);   // left the bus when it was recycled
        // The event reaches every registered holder, not only this one. Posted from the main
        // thread, a MAIN-mode subscriber runs before post returns, so this holder's avatars are
        // set during the bind itself.
        EventBus.getDefault().post(new CallToRefreshIconEvent(icons));
    }


    /**
     * Picks one FeedsList per half by story id and shows up to three avatar URLs from it. A null
     * list leaves all avatars untouched. A null mainStateInfo returns early and skips the extra
     * half as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallToRefreshIconEvent event){
        chapterAvatarInfos = event.getRas();
        if (chapterAvatarInfos != null) {
            if (mainStateInfo == null) return;
            String storyid = mainStateInfo.getStoryid();
            int index = 0;
            // Story ids map to positions: "1"→0, "1.1"→1, "2"→2, "2.1"→3, "3"→4, "4"→5, "5"→6. An
            // unknown id keeps index 0 and shows story 1's avatars, and a null id makes the String
            // switch throw NullPointerException.
            switch (storyid) {
                case "1":
                    index = 0;
                    break;

                case "1.1":
                    index = 1;
                    break;

                case "2":
                    index = 2;
                    break;

                case "2.1":
                    index = 3;
                    break;

                case "3":
                    index = 4;
                    break;

                case "4":
                    index = 5;
                    break;

                case "5":
                    index = 6;
                    break;
            }

            // The list must hold at least index + 1 entries; for story "5" that means seven, or
            // get throws IndexOutOfBoundsException.
            FeedsList feedsList = chapterAvatarInfos.get(index);

            if (feedsList != null) {
                List<String> a = feedsList.getItems();
                // The cases fall through on purpose. Three URLs fill avatar3, avatar2 and avatar1.
                // Two fill avatar2 and avatar1. One fills only avatar1. Unfilled avatars show the
                // default user icon. More than three URLs changes no avatar.
                if (a.size() < 3) GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, avatar3);
                if (a.size() < 2) GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, avatar2);
                if (a.size() < 1) GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, avatar1);
                switch (a.size()) {
                    case 3:
                    {
                        String url = a.get(2);
                        // An empty URL, or the text "null" in any letter case, counts as missing
                        // and gets the default user icon. The same test guards every slot below.
                        if (StringUtil.isEmpty(url) || url.toLowerCase().equals("null")) {
                            GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, avatar3);
                        } else {
                            GlideImageLoader.getInstance().displayImage(url, avatar3);
                        }
                    }

                    case 2:
                    {
                        String url = a.get(1);
                        if (StringUtil.isEmpty(url) || url.toLowerCase().equals("null")) {
                            GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, avatar2);
                        } else {
                            GlideImageLoader.getInstance().displayImage(url, avatar2);
                        }
                    }

                    case 1:
                    {
                        String url = a.get(0);
                        if (StringUtil.isEmpty(url) || url.toLowerCase().equals("null")) {
                            GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, avatar1);
                        } else {
                            GlideImageLoader.getInstance().displayImage(url, avatar1);
                        }
                    }

                    default:
                        break;
                }
            }
        }

        // The extra half uses the same mapping and list but fills the extraAvatar slots. It runs
        // only when an extra state has been bound.
        if (chapterAvatarInfos != null && extraStateInfo != null) {
            String storyid = extraStateInfo.getStoryid();
            int index = 0;
            switch (storyid) {
                case "1":
                    index = 0;
                    break;

                case "1.1":
                    index = 1;
                    break;

                case "2":
                    index = 2;
                    break;

                case "2.1":
                    index = 3;
                    break;

                case "3":
                    index = 4;
                    break;

                case "4":
                    index = 5;
                    break;

                case "5":
                    index = 6;
                    break;
            }

            FeedsList feedsList = chapterAvatarInfos.get(index);

            if (feedsList != null) {
                List<String> a = feedsList.getItems();
                // Defaults go to slots the list cannot fill, as in the main half: with one URL,
                // extraAvatar2 and extraAvatar3 get the default icon and extraAvatar1 gets the
                // URL.
                if (a.size() < 3) GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, extraAvatar3);
                if (a.size() < 2) GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, extraAvatar2);
                if (a.size() < 1) GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, extraAvatar1);
                switch (a.size()) {
                    case 3:
                    {
                        String url = a.get(2);
                        if (StringUtil.isEmpty(url) || url.toLowerCase().equals("null")) {
                            GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, extraAvatar3);
                        } else {
                            GlideImageLoader.getInstance().displayImage(url, extraAvatar3);
                        }
                    }

                    case 2:
                    {
                        String url = a.get(1);
                        if (StringUtil.isEmpty(url) || url.toLowerCase().equals("null")) {
                            GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, extraAvatar2);
                        } else {
                            GlideImageLoader.getInstance().displayImage(url, extraAvatar2);
                        }
                    }

                    case 1:
                    {
                        String url = a.get(0);
                        if (StringUtil.isEmpty(url) || url.toLowerCase().equals("null")) {
                            GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, extraAvatar1);
                        } else {
                            GlideImageLoader.getInstance().displayImage(url, extraAvatar1);
                        }
                    }

                    default:
                        break;
                }
            }
        }

    }

    /**
     * 绑定、显示主线数据
     * @param stateInfo
     */
    private void bindMainChapter(GameStateInfo stateInfo){
        // A null state returns without touching any view, so the main half keeps whatever the
        // previous bind showed.
        if (stateInfo != null) {
            // The mask is hidden on every non-null bind; no code in this class shows it again.
            setViewVisible(mainMask, false);
            mainStateInfo = stateInfo;

            mainStoryName.setText(stateInfo.getStoryName());
            // A resource id of 0 hides the cover instead of loading it; see loadChapterCover.
            loadChapterCover(mainCover, stateInfo.getResourceId());
            mainContainer.setOnClickListener(mainChapterClickListener);
            mainChapterTitle.setText(stateInfo.getChapterTitle());

            // The unlock text follows the unlock state here. Story "1" hides it again just below.
            unlockText.setVisibility(UnlockManager.hasUnlocked(stateInfo.getStoryid()) ? View.VISIBLE : View.GONE);

            // Story "1" is free: the free flag replaces the redeem-code link, and the unlock text
            // is hidden whatever UnlockManager reports. getStoryid() must not return null here, or
            // equals throws.
            if (stateInfo.getStoryid().equals("1")) {
                mainCodeText.setVisibility(View.GONE);
                freeFlag.setVisibility(View.VISIBLE);
                unlockText.setVisibility(View.GONE);
            } else {
                mainCodeText.setVisibility(View.VISIBLE);
                freeFlag.setVisibility(View.GONE);
            }

            buyLayout.setOnClickListener(mainBuyClickListener);
            // This listener captures the stateInfo of this call, unlike the field listeners, which
            // read mainStateInfo at click time. A fresh one is attached on each bind, so it
            // follows the current item.
            mainRankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String storyid = stateInfo.getStoryid();
                    ActivityLauncher.startToRankFeedActivity(getContext(), storyid);
                }
            });

            // For state 16 the round is successCount + 1; with 2 successes the text gets the
            // round-3 prefix. States 17 and 18 still set the text but hide the view. Any state
            // other than 16 to 20 and 24 leaves the text and visibility from the previous bind.
            switch (stateInfo.getGameState()) {
                case 16: // 进行中
                    setStateText(mainStateText, StringUtil.getResourceString(R.string.game_state_playing), stateInfo.getSuccessCount() + 1, -1, 0);
                    mainStateText.setVisibility(View.VISIBLE);
                    break;

                case 17: // 已完成
                    if (GameManager.INSTANCE.allPhotoUnlock(stateInfo.getStoryid())) {
                        // allPhotoUnlock chooses between the perfect-ending text and the plain
                        // ending. Both pass the success count as the round, so a count of 1 or
                        // less adds no round prefix.
                        setStateText(mainStateText, StringUtil.getResourceString(R.string.game_state_perfect_end), stateInfo.getSuccessCount(), -1, 1);
                    } else {
                        setStateText(mainStateText, StringUtil.getResourceString(R.string.game_state_end), stateInfo.getSuccessCount(), -1, 1);
                    }
                    mainStateText.setVisibility(View.GONE);
                    break;

                case 18: // 已失败
                    // Round 0 skips the prefix, so only the failed description is set.
                    setStateText(mainStateText, StringUtil.getResourceString(R.string.game_state_failed), 0, -1, -1);
                    mainStateText.setVisibility(View.GONE);
                    break;

                case 19:
                case 20:
                case 24:
                    mainStateText.setText("");
                    mainStateText.setVisibility(View.GONE);
                    break;
            }

        }
    }

    /**
     * 绑定、显示番外数据
     * @param stateInfo
     */
    private void bindExtraChapter(GameStateInfo stateInfo){
        // As with the main bind, a null extra state leaves every extra view and extraStateInfo as
        // they were.
        if (stateInfo != null) {

            extraStateInfo = stateInfo;
            extraStoryName.setText(stateInfo.getStoryName());
            extraChapterTitle.setText(stateInfo.getChapterTitle());
            loadChapterCover(extraCover, stateInfo.getResourceId());

            // Lock and mask are hidden on every non-null bind, before the state switch runs.
            setViewShown(extraLock, false);   // 番外章节锁
            setViewVisible(extraMask, false);

            // There is no free-story exception here, unlike the main chapter, so the unlock text
            // follows UnlockManager alone.
            extraUnlockText.setVisibility(UnlockManager.hasUnlocked(stateInfo.getStoryid()) ? View.VISIBLE : View.GONE);


            // The bottom bar is shown for any bound extra state; no code in this file hides it.
            extraBottomLayout.setVisibility(View.VISIBLE);

            extraContainer.setOnClickListener(extraChapterClickListener);
            extraBuyLayout.setOnClickListener(extraBuyClickListener);
            // Captures this bind's stateInfo for the rank screen, the same way the main rank
            // listener does.
            extraRankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String storyid = stateInfo.getStoryid();
                    ActivityLauncher.startToRankFeedActivity(getContext(), storyid);
                }
            });

            // As for the main chapter, state 16 makes the extra state text visible explicitly, and
            // the other cases hide it. State 20 has no case here, so the view keeps its current
            // visibility.
            switch (stateInfo.getGameState()) {
                case 16: // 进行中
                    setStateText(extraStateText, StringUtil.getResourceString(R.string.game_state_playing), stateInfo.getSuccessCount() + 1, -1, 0);
                    extraStateText.setVisibility(View.VISIBLE);
                    break;

                case 17: // 已完成
                    if (GameManager.INSTANCE.allPhotoUnlock(stateInfo.getStoryid())) {
                        setStateText(extraStateText, StringUtil.getResourceString(R.string.game_state_perfect_end), stateInfo.getSuccessCount(), -1, 1);
                    } else {
                        setStateText(extraStateText, StringUtil.getResourceString(R.string.game_state_end), stateInfo.getSuccessCount(), -1, 1);
                    }
                    extraStateText.setVisibility(View.GONE);
                    break;

                case 18: // 已失败
                    setStateText(extraStateText, StringUtil.getResourceString(R.string.game_state_failed), 0, -1, -1);
                    extraStateText.setVisibility(View.GONE);
                    break;

                case 19:
                    // State 19 repeats the mask and bottom-bar settings made above and also hides
                    // the state text.
                    setViewVisible(extraMask, false);
                    extraBottomLayout.setVisibility(View.VISIBLE);
                    extraStateText.setVisibility(View.GONE);
                    break;

                case 24:
                    extraStateText.setVisibility(View.GONE);
                    break;

            }

        }
    }

    // UI 操作相关 ---------------------------------------------------------------

    private void setViewVisible(View view, boolean show) {
        // Null views are skipped. false maps to GONE, so a hidden view also gives up its layout
        // space.
        if (view != null)
            view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Same mapping as setViewVisible: null views are skipped and false means GONE.
     */
    private void setViewShown(View view, boolean show) {
        if (view != null)
            view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 加载章节前景图
     * @param imageView 章节前景 - 图片
     * @param resId 前景图的 drawable resource id
     */
    private void loadChapterCover(ImageView imageView, int resId){
        // A null image view is ignored. A non-zero id makes the view visible before loading, so a
        // cover hidden by an earlier bind with id 0 reappears.
        if (imageView != null){
            if (resId != 0) {
                imageView.setVisibility(View.VISIBLE);
                GlideImageLoader.getInstance().displayFileImage(resId, imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 高亮显示状态 TextView
     * @param textView
     * @param description
     * @param round - 哪一周目
     * @param color - 关键字颜色，小于 0 时使用默认绿色
     * @param statusType - 小于 0 则状态为失败，等于 0 则状态为进行中，大于 0 则状态为完成
     */
    private void setStateText(TextView textView, String description, int round, int color, int statusType){
        // A prefix is built only for rounds above 1; round 0 or 1 leaves it empty, and the text is
        // the bare description. statusType picks the failed, complete or green color passed with
        // the prefix. A negative color falls back to green, and every caller in this class passes
        // -1.
        if (textView != null){
            String prefix = "";
            if (round > 1)
                prefix += StringUtil.
                        getResourceStringAndFormat(R.string.game_state_week, round);

            String resultText = prefix + description;

            textView.setText(
                    StringUtil.highLightKeyWord(
                            prefix,
                            statusType < 0 ?
                                    UIHelper.getResourceColor(R.color.chapter_state_failed_color) :
                                statusType > 0 ?
                                        UIHelper.getResourceColor(R.color.chapter_state_compelete_color) :
                                        UIHelper.getResourceColor(R.color.chapter_state_green),
                            color < 0 ? UIHelper.getResourceColor(R.color.chapter_state_green): color,                   // 荧光绿 关键字
                            resultText                                                              // 文字全集
            ));
        }
    }


    /**
     * Chooses the click outcome from the game state. States 24, 20, 17 and 18 may lead to a
     * change-story dialog, 16 closes the selection screen, and 21 only shows a toast. State 19
     * separates extra stories from main ones.
     */
    private void onChapterClick(GameStateInfo stateInfo) {
        if (stateInfo != null) {

            int gameState = stateInfo.getGameState();
            boolean isExtraStory = CoverResources.isSubCover(stateInfo.getStoryid());

            // Clicks in states 19 and 21 are not counted. Every other state is recorded, including
            // unknown states that then do nothing.
            if (gameState != 19 && gameState != 21)
                StatisticsUtil.statisticsGameClickEvent(stateInfo.getStoryid());   // 统计章节点击

            switch (gameState) {
                case 24: // NORMAL
                    Logger.ds(">> NORMAL \t\t\t>> sid: " + stateInfo.getStoryid());
                    onStoryChange(stateInfo);
                    break;

                case 21: // 空章节
                    ToastUtil.showToastShort(R.string.game_chapter_empty_tips);
                    break;

                case 16: // 进行中
                    Logger.ds("进行中... " + stateInfo.getStoryid());
                    // State 16 never opens a dialog; the click only posts the close event.
                    EventBus.getDefault().post(new CallToCloseEvent(GameSelectActivity.class));
                    break;

                // Cases 20 and 17 have no break and fall into 18, so a click in state 20 logs all
                // three lines and all three states share the check below.
                case 20: // 已购买
                    Logger.ds("已经购买 --- " + stateInfo.getStoryid());
                case 17: // 已完成
                    Logger.ds("已经完成 --- " + stateInfo.getStoryid());
                case 18: // 已失败
                    Logger.ds("已经失败 --- " + stateInfo.getStoryid());

                    // Picking the story that is already current only closes the screen; any other
                    // story goes through onStoryChange and its dialogs.
                    if (TextUtils.equals(stateInfo.getStoryid(), GameManager.INSTANCE.getCurrentStoryid())) {
                        EventBus.getDefault().post(new CallToCloseEvent(GameSelectActivity.class));
                        break;
                    }
                    Logger.ds("HAS_BOUGHT - COMPELETE - FAILED");
                    onStoryChange(stateInfo);
                    break;

                case 19:
                    // For state 19, an extra story (per CoverResources.isSubCover) is handled by
                    // its own id, but only while an extra state is bound. Otherwise control falls
                    // to the main branch, which opens the change dialog directly for
                    // mainStateInfo's id rather than the clicked state's, skipping onStoryChange.
                    if (isExtraStory && extraStateInfo != null) {
                        if (TextUtils.equals(stateInfo.getStoryid(), GameManager.INSTANCE.getCurrentStoryid())) {
                            Logger.ds("番外篇进行中... " + stateInfo.getStoryid());
                            EventBus.getDefault().post(new CallToCloseEvent(GameSelectActivity.class));
                            break;
                        }
                        Logger.ds("进来番外篇章节 -- " + stateInfo.getStoryid());
                        onStoryChange(stateInfo);
                        break;
                    }
                    Logger.ds("进来主线...Storyid: " + stateInfo.getStoryid());
                    if (mainStateInfo != null) {
                        if (TextUtils.equals(mainStateInfo.getStoryid(), GameManager.INSTANCE.getCurrentStoryid())) {
                            EventBus.getDefault().post(new CallToCloseEvent(GameSelectActivity.class));
                            break;
                        }
                        showChangeStoryDialog(StringUtil.getResourceString(R.string.dialog_change_story_tips), mainStateInfo.getStoryid());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 跳转
     * @param stateInfo
     */
    private void onStoryChange(GameStateInfo stateInfo) {

        // Main story ids "1" to "5" go straight to the confirm dialog. Extras "1.1" and "2.1" need
        // at least one FeedAvatar in their list: with entries the dialog opens with a fixed
        // message, and with none the free-trial dialog offers to buy instead. Any other id does
        // nothing.
        switch (stateInfo.getStoryid()) {
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
                showChangeStoryDialog(StringUtil.getResourceString(R.string.dialog_change_story_tips), stateInfo.getStoryid());
                break;

            case "1.1":
                List<FeedAvatar> feedAvatars_e1 = FeedAvatarManager.getInstance().getE1AvatarList();
                Logger.ds("feedAvatars_e1 长度: " + feedAvatars_e1.size());
                // The loop only logs each avatar's time and level; the branch depends on the list
                // size alone.
                if (feedAvatars_e1.size() > 0) {
                    for (int i = 0; i < feedAvatars_e1.size(); i++)
                        Logger.ds(">> e1: " +  feedAvatars_e1.get(i).getTime() + "\t\tLv: " + feedAvatars_e1.get(i).getAvatarLevel());

                    showChangeStoryDialog("跳转其他章节将会清空当前章节的所有聊天记录和动态哦", stateInfo.getStoryid());
                }
                else {
                    showFreeTrialDialog();
                }
                break;

            case "2.1":
                // Same rule as "1.1", using the E2 avatar list instead.
                List<FeedAvatar> feedAvatars_e2 = FeedAvatarManager.getInstance().getE2AvatarList();
                Logger.ds("feedAvatars_e2 长度: " + feedAvatars_e2.size());
                if (feedAvatars_e2.size() > 0) {
                    for (int i = 0; i < feedAvatars_e2.size(); i++)
                        Logger.ds(">> e1: " +  feedAvatars_e2.get(i).getTime() + "\t\tLv: " + feedAvatars_e2.get(i).getAvatarLevel());

                    showChangeStoryDialog("跳转其他章节将会清空当前章节的所有聊天记录和动态哦", stateInfo.getStoryid());
                }
                else {
                    showFreeTrialDialog();
                }

                break;
        }

    }

    /**
     * 提示番外篇需投喂的对话框，确认后进入购买弹出页
     */
    private void showFreeTrialDialog(){
        // The confirm button opens the extra buy popup for extraStateInfo, or the login popup for
        // the extra chapter when no player is logged in. extraStateInfo is read when the button is
        // pressed, so it reflects the last extra bind.
        MaterialDialog materialDialog = MaterialDialog.create(
                getContext(),
                "温馨提示",
                "番外篇不提供试玩，投喂后开始新篇章",
                0,
                new MaterialDesignDialogView.DialogClickListener() {
                    @Override
                    public boolean onPositiveClick() {
                        if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
                            buyPopup = new PopupBuy((Activity) getContext(), true);
                            buyPopup.updateGameState(extraStateInfo);
                        } else {
                            ToastUtil.showToastShort(R.string.toast_login_before_pay);
                            showLoginPopup(true);
                        }
                        return true;
                    }

                    @Override
                    public boolean onNegativeClick() {
                        return true;
                    }
                }
       );

        materialDialog.setOkText("马上投喂").setCancelText("再想想");
        materialDialog.setCancelable(false);
        materialDialog.showSafely();
    }


    private void showChangeStoryDialog(String message, final String storyId){
        // The dialog is titled with the app name and shows the given message. Cancelling does
        // nothing.
        MaterialDialog materialDialog = MaterialDialog.create(
                getContext(),
                StringUtil.getResourceString(R.string.app_name),
                message,
                0,
                new MaterialDesignDialogView.DialogClickListener() {
                    @Override
                    public boolean onPositiveClick() {

                        // Confirming first calls DailyListManager.switchChapter, then posts
                        // ChangeChapterEvent with the target story id and true, and finally the
                        // close event for GameSelectActivity. Subscribers of the change event
                        // therefore run after switchChapter has returned.
                        DailyListManager.switchChapter();
                        EventBus.getDefault().post(new ChangeChapterEvent(storyId, true));
                        EventBus.getDefault().post(new CallToCloseEvent(GameSelectActivity.class));

                        return true;
                    }

                    @Override
                    public boolean onNegativeClick() {
                        return true;
                    }
                });

        materialDialog.setOkText(StringUtil.getResourceString(R.string.action_ok)).showSafely();

    }

    /**
     * Created in the constructor for every holder; its clear listener posts the close event for
     * GameSelectActivity.
     */
    private GotoSomedayPopup closePopup;


    /**
     * The flag chooses the chapter for the buy popup after a successful login. false uses
     * mainStateInfo and true uses extraStateInfo; each is read when login succeeds, and a
     * still-null state opens nothing. A failed login does nothing.
     */
    private void showLoginPopup(final boolean isExtra) {
        PopupLogin popupLogin = new PopupLogin((Activity) getContext());
        popupLogin.setCallback(new PopupLogin.LoginCallback() {
            @Override
            public void onSuccess() {

                if (!isExtra) {
                    if (mainStateInfo != null) {
                        buyPopup = new PopupBuy((Activity) getContext(), false);
                        buyPopup.updateGameState(mainStateInfo);
                    }
                } else {
                    if (extraStateInfo != null) {
                        buyPopup = new PopupBuy((Activity) getContext(), true);
                        buyPopup.updateGameState(extraStateInfo);
                    }
                }


            }

            @Override
            public void onFailure() {

            }
        });

        // Starts the SDK login; the result arrives through the callback set above.
        popupLogin.loginWithSdk();
    }
}
