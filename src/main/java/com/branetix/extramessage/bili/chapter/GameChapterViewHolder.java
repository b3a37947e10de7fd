/*
 * Shows one chapter card: it binds a GameStateInfo to the cover, name, title, state text and
 * unlock badge, and routes clicks to buying, gift codes, rankings or switching chapters. The
 * holder registers with the default EventBus when built and again on each bind. Each bind posts a
 * CallToRefreshIconEvent carrying the unlock list, and every registered holder, this one included,
 * uses it on the main thread to fill three avatars. The field chapterInfo is set by a bind and
 * then read by every click handler, popup callback and event handler. Purchase paths first require
 * a logged-in player.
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
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.helper.MaterialDialog;
import com.branetix.extramessage.bili.manager.DailyListManager;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.manager.UnlockManager;
import com.branetix.extramessage.bili.model.GameSelectInfo;
import com.branetix.extramessage.bili.model.GameStateInfo;
import com.branetix.extramessage.bili.module.chapter.FeedsList;
import com.branetix.extramessage.bili.util.ActivityLauncher;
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

public class GameChapterViewHolder extends BaseViewHolder {


    private RelativeLayout rlContainer;
    private LinearLayout btnBuy;

    private TextView tvStateName;
    private PopupBuy popupBuy;
    private RoundedImageView rivCover;
    private FrameLayout flMask;
    private TextView tvStateTitle;
    private TextView tvBuyBtnState;
    private TextView tvChapterName;

    /**
     * Holds the last non-null state that was bound; a bind with null state info keeps the previous
     * value, and the field is null before the first such bind.
     */
    private GameStateInfo chapterInfo;

    /**
     * Clicks made before any chapter is bound are ignored.
     */
    private View.OnClickListener chapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (chapterInfo != null) {
                onChapterClick(chapterInfo);
            }
        }
    };

    /**
     * Holds the list from the latest avatar event, and is kept even when no chapter is bound yet.
     */
    private List<FeedsList> ras;
    private RoundedImageView rivAvatar1;
    private RoundedImageView rivAvatar2;
    private RoundedImageView rivAvatar3;

    /**
     * A logged-out player gets a toast and the login popup. For story "5", the first click flips
     * the shared "isFirstClick" preference before the free-play dialog opens, so later clicks go
     * straight to the buy popup.
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
                ToastUtil.showToastShort(R.string.toast_login_before_pay);
                showLoginPopup();
            } else if (chapterInfo != null) {
                if (PrefsStore.getBoolean("isFirstClick", true) && chapterInfo.getStoryid().equals("5")) {
                    PrefsStore.putBoolean("isFirstClick", false);
                    showNewAdventureDialog(chapterInfo.getStoryid());
                } else {
                    popupBuy.updateGameState(chapterInfo);
                }
            }
        }
    };

    private RelativeLayout rlFeedRank;


    private GotoSomedayPopup popupTip;


    @Override
    public void onBindData(Object data, int position) {
        bindInfo((GameSelectInfo) data, position);
    }

    /**
     * Registers with the bus, looks up the views, fixes the container's height from its width, and
     * creates each popup once for this holder.
     */
    public GameChapterViewHolder(View itemView, int viewType, boolean autoPlay) {
        super(itemView, viewType);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rivCover = (RoundedImageView) findViewById(R.id.main_chapter_cover);
        flMask = (FrameLayout) findViewById(R.id.main_mask);
        tvChapterName = (TextView) findViewById(R.id.main_chapter_name);
        tvStateTitle = (TextView) findViewById(R.id.main_chapter_title);
        tvStateName = (TextView) findViewById(R.id.main_chapter_state);
        btnBuy = (LinearLayout) findViewById(R.id.ll_buy);
        tvBuyBtnState = (TextView) findViewById(R.id.tv_buy);
        rlContainer = (RelativeLayout) findViewById(R.id.main_chapter_container);

        // These two fields are declared further down in the class.
        tvCode = (TextView) findViewById(R.id.tv_code);
        tvUnlock = (TextView) findViewById(R.id.tv_unlock);
        rlFeedRank = (RelativeLayout) findViewById(R.id.rl_feed_rank);
        rivAvatar1 = (RoundedImageView) findViewById(R.id.riv_avatar1);
        rivAvatar2 = (RoundedImageView) findViewById(R.id.riv_avatar2);
        rivAvatar3 = (RoundedImageView) findViewById(R.id.riv_avatar3);

        // The gift-code link needs a bound chapter and a logged-in player; otherwise it shows the
        // same login prompt as the buy button.
        tvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterInfo != null) {
                    if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
                        ActivityLauncher.startToGiftCodeActivity(getContext(), chapterInfo.getStoryid());
                    } else {
                        ToastUtil.showToastShort(R.string.toast_login_before_pay);
                        showLoginPopup();
                    }
                }
            }
        });
        // With ratio 2.5, a container 1000 px wide gets a height of 400 px.
        applyAspectRatio(rlContainer, 2.5F);
        if (popupTip == null) {
            popupTip = new GotoSomedayPopup((Activity) getContext());
            // Clearing the tip popup posts a close event aimed at GameSelectActivity.
            popupTip.setClearListener(new GotoSomedayPopup.OnClearListener() {
                @Override
                public void onClear() {
                    EventBus.getDefault().post(new CallToCloseEvent(GameSelectActivity.class));
                }
            });
        }
        if (popupBuy == null) {
            popupBuy = new PopupBuy((Activity) getContext());
        }
        // Posted with a delay so the holder is attached and bound by the time the popup reads
        // chapterInfo.
        if (autoPlay) {
            showBuyPopupDelayed();
        }
    }

    private TextView tvCode, tvUnlock;

    /**
     * 设置宽高比
     *
     * @param v     View
     * @param ratio 宽高比
     */
    private void applyAspectRatio(final View v, final float ratio) {
        if (v == null) {
            return;
        }
        // Waits for the first pre-draw, when the width is known, then removes itself so the height
        // is set only once. With no layout params it still removes itself but returns false, which
        // cancels that draw pass.
        v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewGroup.LayoutParams params = v.getLayoutParams();
                if (params != null) {
                    params.height = (int) (v.getWidth() / ratio);
                    v.setLayoutParams(params);
                    v.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                } else {
                    v.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;

                }
            }
        });
    }

    /**
     * The register check must come before the post, so this holder also receives its own refresh
     * event and fills its avatars.
     */
    public void bindInfo(GameSelectInfo info, int position) {
        GameStateInfo stateInfo = info.getMainStateInfo();
        bindChapter(stateInfo);

        List<FeedsList> unlockItems = UnlockManager.getInstance().getUnlockItems();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);   // left the bus when it was recycled
        }
        EventBus.getDefault().post(new CallToRefreshIconEvent(unlockItems));
    }

    private void bindChapter(GameStateInfo stateInfo) {
        // Null state info leaves every view and listener as the previous bind set them.
        if (stateInfo != null) {
            setViewVisible(flMask, false);
            chapterInfo = stateInfo;
            tvChapterName.setText(stateInfo.getStoryName());
            loadCover(rivCover, stateInfo.getResourceId());
            rlContainer.setOnClickListener(chapterClickListener);

            // The badge follows UnlockManager for this story and is reset on every bind, so
            // recycled cards do not keep an old badge.
            if (UnlockManager.hasUnlocked(stateInfo.getStoryid())) {
                tvUnlock.setVisibility(View.VISIBLE);
            } else {
                tvUnlock.setVisibility(View.GONE);
            }
            btnBuy.setOnClickListener(buyClickListener);

            rlFeedRank.setOnClickListener(rankClickListener);

            String storyTitle = stateInfo.getChapterTitle();
            tvStateTitle.setText(storyTitle);
            // Only state 16 leaves the state line visible. Its pass count is successCount + 1, so
            // successCount 2 gives 3, which adds a week prefix. States 17 and 18 still set the
            // text but hide the line, and unlisted states keep whatever the last bind left.
            switch (stateInfo.getGameState()) {
                case 16:
                    setStateText(tvStateName, StringUtil.getResourceString(R.string.game_state_playing), stateInfo.getSuccessCount() + 1,
                            -1, 0);
                    tvStateName.setVisibility(View.VISIBLE);
                    break;
                case 17:
                    boolean isAllPerfect = GameManager.INSTANCE.allPhotoUnlock(stateInfo.getStoryid());
                    setStateText(tvStateName, isAllPerfect ? StringUtil.getResourceString(R.string.game_state_perfect_end) : StringUtil.getResourceString(R.string.game_state_end)
                            , stateInfo.getSuccessCount(), -1,  1);
                    tvStateName.setVisibility(View.GONE);
                    break;
                case 18:
                    setStateText(tvStateName, StringUtil.getResourceString(R.string.game_state_failed), 0,
                            -1, -1);
                    tvStateName.setVisibility(View.GONE);
                    break;
                case 19:
                    tvStateName.setText("");
                    tvStateName.setVisibility(View.GONE);
                    break;
                case 24:
                    tvStateName.setText("");
                    tvStateName.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Attached only inside bindChapter after chapterInfo is set, so chapterInfo is non-null
     * whenever this runs.
     */
    private View.OnClickListener rankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String storyid = chapterInfo.getStoryid();
            ActivityLauncher.startToRankFeedActivity(getContext(), storyid);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallToRefreshIconEvent event) {
        ras = event.getRas();
        if (ras == null || chapterInfo == null) {
            return;
        }
        // map the story id to its slot in the feed list
        String storyid = chapterInfo.getStoryid();
        // For example, "2.1" maps to slot 3, and any unlisted id falls back to slot 0, the same as
        // "1". The event list needs at least index + 1 entries for the lookup below.
        int index = storyid.equals("1") ? 0 :
                storyid.equals("1.1") ? 1 :
                        storyid.equals("2") ? 2 :
                                storyid.equals("2.1") ? 3 :
                                        storyid.equals("3") ? 4 :
                                                storyid.equals("4") ? 5 :
                                                        storyid.equals("5") ? 6 : 0;
        // A null entry leaves the avatars as they are; a non-null one must return a non-null item
        // list.
        FeedsList fl = ras.get(index);
        if (fl != null) {
            List<String> strings = fl.getItems();
            // Cases fall through on purpose: 3 items fill avatars 3, 2 and 1, and 2 items fill 2
            // and 1. Unfilled avatars, an empty value or the literal text "null" show the default
            // icon. More than three items change no avatar.
            if (strings.size() < 3) GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, rivAvatar3);
            if (strings.size() < 2) GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, rivAvatar2);
            if (strings.size() < 1) GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, rivAvatar1);
            // With no items, the three checks above have already reset every avatar, so no case
            // runs.
            switch (strings.size()) {
                case 3:
                    String s3 = strings.get(2);
                    if (StringUtil.isEmpty(s3) || s3.toLowerCase().equals("null")) {
                        GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, rivAvatar3);
                    } else {
                        GlideImageLoader.getInstance().displayImage(s3, rivAvatar3);
                    }
                case 2:
                    String s2 = strings.get(1);
                    if (StringUtil.isEmpty(s2) || s2.toLowerCase().equals("null")) {
                        GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, rivAvatar2);
                    } else {
                        GlideImageLoader.getInstance().displayImage(s2, rivAvatar2);
                    }
                case 1:
                    String s1 = strings.get(0);
                    if (StringUtil.isEmpty(s1) || s1.toLowerCase().equals("null")) {
                        GlideImageLoader.getInstance().displayFileImage(R.drawable.icon_user_default, rivAvatar1);
                    } else {
                        GlideImageLoader.getInstance().displayImage(s1, rivAvatar1);
                    }
                    break;
            }
        }
    }

    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A resource id of 0 hides the cover instead of loading it.
     */
    private void loadCover(ImageView imageView, int resId) {
        if (imageView != null) {
            if (resId == 0) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                GlideImageLoader.getInstance().displayFileImage(resId, imageView);
            }
        }
    }

    // status: negative highlights as failed, positive as completed, zero as in progress
    private void setStateText(TextView stateTextView, String state, int passRate, int failRate, int status) {
        if (stateTextView != null) {
            String week = "";
            if (passRate > 1) {
                week = StringUtil.getResourceStringAndFormat(R.string.game_state_week, passRate);
            }
            String stateText = week + state;
            CharSequence stateSpannableString = StringUtil.highLightKeyWord(week
                    , status < 0 ? UIHelper.getResourceColor(R.color.chapter_state_failed_color) : status > 0 ? UIHelper.getResourceColor(R.color.chapter_state_compelete_color) : UIHelper.getResourceColor(R.color.chapter_state_green)
                    , failRate < 0 ? UIHelper.getResourceColor(R.color.chapter_state_green) : failRate
                    , stateText);
            stateTextView.setText(stateSpannableString);
        }
    }



    /**
     * Confirming posts the chapter change before the close event, so the change is on the bus
     * before the selection screen closes. Both buttons return true.
     */
    private void showNewAdventureDialog(final String storyId) {
        MaterialDialog.create(getContext()
                , StringUtil.getResourceString(R.string.dialog_new_adventure)
                , StringUtil.getResourceString(R.string.dialog_new_adventure_content)
                , 0
                , new MaterialDesignDialogView.DialogClickListener() {

                    @Override
                    public boolean onPositiveClick() {
                        EventBus.getDefault().post(new ChangeChapterEvent(storyId, true));
                        EventBus.getDefault().post(new CallToCloseEvent(GameSelectActivity.class));
                        return true;
                    }

                    @Override
                    public boolean onNegativeClick() {
                        return true;
                    }
                })
                .setOkText(StringUtil.getResourceString(R.string.dialog_play_free))
                .setCancelText(StringUtil.getResourceString(R.string.action_cancel)).showSafely();
    }
    /**
     * Statistics are sent for every state except 19 and 21. The card's container listener passes
     * chapterInfo itself, so the state-19 branch, which reads the field, sees the same object.
     */
    private void onChapterClick(GameStateInfo info) {
        if (info == null) {
            return;
        }
        int state = info.getGameState();
        //点击事件时 上传统计
        if (state != 19 && state != 21) {
            StatisticsUtil.statisticsGameClickEvent(info.getStoryid());
        }
        switch (state) {
            case 16:
                EventBus.getDefault().post(new CallToCloseEvent(GameSelectActivity.class));
                break;
            case 17:
            case 18:
            case 20:
                // Picking the story already being played only closes the screen; any other story
                // needs confirmation through a dialog with a fixed warning text.
                if (TextUtils.equals(info.getStoryid(), GameManager.INSTANCE.getCurrentStoryid())) {
                    EventBus.getDefault().post(new CallToCloseEvent(GameSelectActivity.class));
                } else {
                    String s = "跳转其他章节将会清空当前章节的所有聊天记录和动态哦";
                    showChangeChapterDialog(s, info.getStoryid());
                }
                break;
            case 21:
                ToastUtil.showToastShort(R.string.game_chapter_empty_tips);
                break;
            case 19:
                if (chapterInfo != null) {
                    if (TextUtils.equals(chapterInfo.getStoryid(), GameManager.INSTANCE.getCurrentStoryid())) {
                        EventBus.getDefault().post(new CallToCloseEvent(GameSelectActivity.class));
                    } else {
                        showChangeChapterDialog(StringUtil.getResourceString(R.string.dialog_change_story_tips), chapterInfo.getStoryid());
                    }
                }
                break;
            case 24:
                // State 24 always asks for confirmation, even for the current story.
                showChangeChapterDialog(StringUtil.getResourceString(R.string.dialog_change_story_tips), info.getStoryid());
                break;
        }
    }

    /**
     * On confirm, DailyListManager.switchChapter runs before the ChangeChapterEvent and the close
     * event are posted.
     */
    private void showChangeChapterDialog(String content, final String id) {
        MaterialDialog.create(getContext()
                , StringUtil.getResourceString(R.string.app_name)
                , content
                , 0
                , new MaterialDesignDialogView.DialogClickListener() {
                    @Override
                    public boolean onPositiveClick() {
                        DailyListManager.switchChapter();
                        EventBus.getDefault().post(new ChangeChapterEvent(id, true));
                        EventBus.getDefault().post(new CallToCloseEvent(GameSelectActivity.class));
                        return true;
                    }

                    @Override
                    public boolean onNegativeClick() {
                        return true;
                    }
                })
                .setOkText(StringUtil.getResourceString(R.string.action_ok))
                .showSafely();
    }

    /**
     * After a successful login, the popup is dismissed only when a chapter is bound. It then
     * follows the same first-click branch as the buy button, but without that button's story "5"
     * condition. A failed login does nothing.
     */
    private void showLoginPopup() {
        final PopupLogin popup = new PopupLogin((Activity) getContext());
        popup.setCallback(new PopupLogin.LoginCallback() {
            @Override
            public void onSuccess() {
                if (chapterInfo != null) {
                    popup.dismiss();
                    if (PrefsStore.getBoolean("isFirstClick", true)) {
                        PrefsStore.putBoolean("isFirstClick", false);
                        showNewAdventureDialog(chapterInfo.getStoryid());
                    } else {
                        popupBuy.updateGameState(chapterInfo);
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
        popup.loginWithSdk();
    }

    /**
     * chapterInfo is read when the runnable fires 300 ms later, not when it is scheduled.
     */
    public void showBuyPopupDelayed() {
        itemView.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupBuy.updateGameState(chapterInfo);
            }
        }, 300);
    }

}
