/*
 * Static launchers each build an explicit Intent for one screen, attach any extras under fixed
 * string keys, start it and, for most screens, choose an entry transition. Several Context-taking
 * launchers add FLAG_ACTIVITY_NEW_TASK, which lets the start work from a context that is not an
 * Activity. The result-returning launchers take an Activity because startActivityForResult and
 * onActivityResult belong to it. Transitions come from UIHelper for the fade and from
 * SwitchActivityTransitionUtil for the vertical, horizontal and transitionByBye styles; launchers
 * without such a call keep the system default animation.
 */
package com.branetix.extramessage.bili.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.SplashScreenActivity;
import com.branetix.extramessage.bili.chapter.GameSelectActivity;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.gallery.ImageGalleryActivity;
import com.branetix.extramessage.bili.gift.GiftCodeActivity;
import com.branetix.extramessage.bili.gift.GiftCodeExchangeActivity;
import com.branetix.extramessage.bili.gift.GiftCodeRuleActivity;
import com.branetix.extramessage.bili.logo.VideoLogoActivity;
import com.branetix.extramessage.bili.module.HomepageActivity;
import com.branetix.extramessage.bili.module.activity.DataCardActivity;
import com.branetix.extramessage.bili.module.activity.ImageCardActivity;
import com.branetix.extramessage.bili.module.activity.RankFeedActivity;
import com.branetix.extramessage.bili.module.activity.TeamActivity;
import com.branetix.extramessage.bili.module.activity.VideoCardActivity;
import com.branetix.extramessage.bili.module.activity.WebViewActivity;
import com.branetix.extramessage.bili.players.PlayerAgeEditActivity;
import com.branetix.extramessage.bili.players.PlayerGenderEditActivity;
import com.branetix.extramessage.bili.players.PlayerInfoActivity;
import com.branetix.extramessage.bili.players.PlayerInfoEditActivity;
import com.branetix.extramessage.bili.players.PlayerNameEditActivity;
import com.branetix.extramessage.bili.players.PlayerSignatureActivity;
import com.branetix.extramessage.bili.profile.MikoInfoActivity;
import com.branetix.extramessage.bili.setting.CreatorTeamActivity;
import com.branetix.extramessage.bili.setting.RecommendActivity;
import com.branetix.extramessage.bili.setting.SettingActivity;
import com.branetix.extramessage.bili.setting.SettingMoreActivity;

/**
 * 切换Activity的帮助类
 */
public class ActivityLauncher {

    /**
     * The fade is requested after startActivity, because overriding the pending transition only
     * affects a start that has already been issued.
     */
    public static void startToSplashScreenActivity(Context context) {
        context.startActivity(new Intent(context, SplashScreenActivity.class));
        UIHelper.overridePendingTransitionWithAlpha(context);
    }

    public static void startToChatActivity(Context context) {
        context.startActivity(new Intent(context, ChatActivity.class));
        UIHelper.overridePendingTransitionWithAlpha(context);
    }

    /**
     * setFlags replaces every flag on the intent with CLEAR_TOP. If a ChatActivity is already in
     * the back stack, the activities above it are finished instead of another copy being pushed on
     * top. No transition is applied.
     */
    public static void startToChatActivityWithFlag(Context context) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The next four launchers pass no extras and start with the default animation.
     */
    public static void startToUserInfoActivity(Context context) {
        context.startActivity(new Intent(context, MikoInfoActivity.class));
    }

    public static void startToSettingActivity(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    public static void startToPlayInfoActivity(Context context) {
        context.startActivity(new Intent(context, PlayerInfoActivity.class));
    }

    public static void startToCreatorActivity(Context context) {
        context.startActivity(new Intent(context, CreatorTeamActivity.class));
    }

    /**
     * The request value travels only as the "request" extra. Because startActivity is used, no
     * result comes back under it, and NEW_TASK allows the call from a context that is not an
     * Activity.
     */
    public static void startToVideoActivity(Context context, int request) {
        Intent intent = new Intent(context, VideoLogoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("request", request);
        context.startActivity(intent);
        UIHelper.overridePendingTransitionWithAlpha(context);
    }

    public static void startToRecommendActivity(Context context) {
        context.startActivity(new Intent(context, RecommendActivity.class));
    }


    /**
     * The zoom-in transition is applied only when the context is an Activity, because
     * overridePendingTransition is an Activity method; from any other context the default
     * animation plays.
     */
    public static void startToGalleryActivity(Context context, String photoName) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putExtra("photoName", photoName);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.scale_in_center_with_alpha, R.anim.fade_out);//缩放
        }
    }

    /**
     * The result reaches the calling activity's onActivityResult under requestCode, after the
     * vertical slide-in.
     */
    public static void startToChapterSelectActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GameSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
        SwitchActivityTransitionUtil.transitionVerticalIn(activity);
    }

    /**
     * One number serves as both the "code" extra and the request code. For example, code 3 sends
     * extra code=3, and the result comes back under requestCode 3.
     */
    public static void startToChapterSelectActivityByCode(Activity activity, int code) {
        Intent intent = new Intent(activity, GameSelectActivity.class);
        intent.putExtra("code", code);
        activity.startActivityForResult(intent, code);
        SwitchActivityTransitionUtil.transitionVerticalIn(activity);
    }

    /**
     * Same as the two-argument form, plus the "showBuyPopup" boolean extra.
     */
    public static void startToChapterSelectActivity(Activity activity, int requestCode, boolean showBuyPopup) {
        Intent intent = new Intent(activity, GameSelectActivity.class);
        intent.putExtra("showBuyPopup", showBuyPopup);
        activity.startActivityForResult(intent, requestCode);
        SwitchActivityTransitionUtil.transitionVerticalIn(activity);
    }

    /**
     * Horizontal slide-in with no extras and no result.
     */
    public static void startToPlayerInfoEditActivity(Activity activity) {
        activity.startActivity(new Intent(activity, PlayerInfoEditActivity.class));
        SwitchActivityTransitionUtil.transitionHorizontalIn(activity);
    }

    /**
     * Sends the current nickname under "source_nickname" and waits for a result under requestCode.
     * The gender, signature and age launchers below follow the same pattern, each with its own
     * source_ key.
     */
    public static void startToPlayerNickNameEditActivityForResult(Activity activity, String source_nickname, int requestCode) {
        Intent intent = new Intent(activity, PlayerNameEditActivity.class);
        intent.putExtra("source_nickname", source_nickname);
        activity.startActivityForResult(intent, requestCode);
        SwitchActivityTransitionUtil.transitionHorizontalIn(activity);
    }

    public static void startToPlayerGenderEditActivityForResult(Activity activity, String source_gender, int requestCode) {
        Intent intent = new Intent(activity, PlayerGenderEditActivity.class);
        intent.putExtra("source_gender", source_gender);
        activity.startActivityForResult(intent, requestCode);
        SwitchActivityTransitionUtil.transitionHorizontalIn(activity);
    }

    public static void startToPlayerSignatureActivityForResult(Activity activity, String source_signature, int requestCode) {
        Intent intent = new Intent(activity, PlayerSignatureActivity.class);
        intent.putExtra("source_signature", source_signature);
        activity.startActivityForResult(intent, requestCode);
        SwitchActivityTransitionUtil.transitionHorizontalIn(activity);
    }

    /**
     * The key is "source_birthday" even though the screen edits age, so whatever reads it has to
     * use that key.
     */
    public static void startToPlayerAgeEditActivityForResult(Activity activity, String source_birthday, int requestCode) {
        Intent intent = new Intent(activity, PlayerAgeEditActivity.class);
        intent.putExtra("source_birthday", source_birthday);
        activity.startActivityForResult(intent, requestCode);
        SwitchActivityTransitionUtil.transitionHorizontalIn(activity);
    }

    /**
     * The story id goes in the "storyid" extra, and the horizontal transition helper is called
     * with the Context as given.
     */
    public static void startToGiftCodeActivity(Context context, String storyid) {
        Intent intent = new Intent(context, GiftCodeActivity.class);
        intent.putExtra("storyid", storyid);
        context.startActivity(intent);
        SwitchActivityTransitionUtil.transitionHorizontalIn(context);
    }

    public static void startToGiftCodeExchangeActivity(Context context) {
        context.startActivity(new Intent(context, GiftCodeExchangeActivity.class));
        SwitchActivityTransitionUtil.transitionHorizontalIn(context);
    }

    public static void startToGiftCodeRuleActivity(Context context) {
        context.startActivity(new Intent(context, GiftCodeRuleActivity.class));
        SwitchActivityTransitionUtil.transitionHorizontalIn(context);
    }

    /**
     * Parameter names differ from the keys: titlename is sent as "title" and cardname as
     * "content", alongside "request". The transitionByBye animation follows the start.
     */
    public static void startToDataCardActivity(Context context, int request, String titlename, String cardname) {
        Intent intent = new Intent(context, DataCardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("request", request);
        intent.putExtra("title", titlename);
        intent.putExtra("content", cardname);
        context.startActivity(intent);
        SwitchActivityTransitionUtil.transitionByBye(context);
    }

    /**
     * Adds NEW_TASK and the "request" extra, with no transition call.
     */
    public static void startToHomepageActivity(Context context, int request) {
        Intent intent = new Intent(context, HomepageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("request", request);
        context.startActivity(intent);
    }

    /**
     * Sends "imageID" and "imageName" and uses the same transitionByBye animation as the data
     * card.
     */
    public static void startToImageCardActivity(Context context, int imageID, String imageName) {
        Intent intent = new Intent(context, ImageCardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("imageID", imageID);
        intent.putExtra("imageName", imageName);
        context.startActivity(intent);
        SwitchActivityTransitionUtil.transitionByBye(context);
    }

    /**
     * The isvip3 argument is stored under the key "isVip3" with a capital V, so readers must match
     * that spelling.
     */
    public static void startToVideoCardActivity(Context context, boolean isvip3, String imageName) {
        Intent intent = new Intent(context, VideoCardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isVip3", isvip3);
        intent.putExtra("imageName", imageName);
        context.startActivity(intent);
        SwitchActivityTransitionUtil.transitionByBye(context);
    }


    /**
     * The remaining launchers add NEW_TASK and start without any transition call.
     */
    public static void startToSettingMoreActivity(Context context) {
        Intent intent = new Intent(context, SettingMoreActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startToRankFeedActivity(Context context, String storyid) {
        Intent intent = new Intent(context, RankFeedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("storyid", storyid);
        context.startActivity(intent);
    }

    public static void startToTeamActivity(Context context) {
        Intent intent = new Intent(context, TeamActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * url and remarks are passed unchanged under keys of the same names.
     */
    public static void startToWebViewActivity(Context context, String url, String remarks) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("remarks", remarks);
        context.startActivity(intent);
    }
}
