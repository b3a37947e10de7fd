/*
 * Shows a text card, either a daily entry with the player's avatar and nickname or a dictionary
 * entry with a title, and saves the card's main layout as a PNG or passes its path to a share
 * helper. onCreate reads the "request" extra to pick the mode, fills the text views and fixes
 * fileName, so every later save or share uses saveDir + fileName. It also publishes a
 * DataCardSaveCallback in the static callback field, so other code can start a save or get the
 * target File while this activity lives, and onDestroy withdraws it. A one-shot layout listener
 * reflows the content text after the first layout pass.
 */
package com.branetix.extramessage.bili.module.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.helper.SharePresenter;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.manager.UnlockManager;
import com.branetix.extramessage.bili.model.PlayerUserInfo;
import com.branetix.extramessage.bili.util.Constant;
import com.branetix.extramessage.bili.util.DateUtil;
import com.branetix.extramessage.bili.util.ImageUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.widget.RoundedImageView;

import java.io.File;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * Storage permission is requested through DataCardPermissionHandler before each save, and
 * permission results are forwarded to it from onRequestPermissionsResult.
 */
@RuntimePermissions
public class DataCardActivity extends AppCompatActivity {

    /**
     * Set only in dictionary mode (request 1), where it also becomes part of the saved file name.
     */
    private String title;
    /**
     * Card body in dictionary mode; stays null in daily mode.
     */
    private String dicContent;
    /**
     * Card body in daily mode; stays null in dictionary mode.
     */
    private String dailyContent;

    private SharePresenter shareHelper;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_mark)
    TextView tvMark;
    @BindView(R.id.rl_card_head)
    RelativeLayout rlCardHead;
    @BindView(R.id.view_line_card)
    View viewLineCard;
    @BindView(R.id.tv_dic_content)
    TextView content;
    @BindView(R.id.tv_dic_from)
    TextView tvDicFrom;
    @BindView(R.id.iv_card_qrcode)
    ImageView ivCardQrcode;
    @BindView(R.id.iv_card_watermark)
    ImageView ivCardWatermark;
    @BindView(R.id.tv_card_chapter)
    TextView tvCardChapter;
    @BindView(R.id.rl_card_mark)
    RelativeLayout rlCardMark;
    @BindView(R.id.rl_card_comment)
    RelativeLayout rlCardComment;
    /**
     * The view rendered into the PNG by both save paths; it also consumes all touches (see
     * setupCardBackground).
     */
    @BindView(R.id.rl_card_main)
    RelativeLayout rlCardMain;
    @BindView(R.id.rl_card_full)
    RelativeLayout rlCardFull;
    @BindView(R.id.tv_download)
    ImageView tvDownload;
    @BindView(R.id.rl_card_download)
    RelativeLayout rlCardDownload;
    @BindView(R.id.tv_share)
    ImageView tvShare;
    @BindView(R.id.rl_card_share)
    RelativeLayout rlCardShare;
    @BindView(R.id.rl_card_bottom)
    RelativeLayout rlCardBottom;
    @BindView(R.id.rl_card_show)
    RelativeLayout rlCardShow;
    @BindView(R.id.rl_card_real_height)
    RelativeLayout rlCardRealHeight;
    @BindView(R.id.rl_fullscreen)
    RelativeLayout rlFullScreen;
    @BindView(R.id.riv_card_bg)
    RoundedImageView rivCardBg;

    /**
     * fileName always starts with "/", so plain concatenation with this directory forms the full
     * path.
     */
    private String saveDir;
    private String fileName;
    /**
     * Kept so onDestroy can tell whether the static callback still belongs to this instance.
     */
    private DataCardSaveCallback saveCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_card);
        // Binding must follow setContentView, because the annotated fields are looked up in the
        // inflated layout and stay null before this call.
        ButterKnife.bind(this);

        shareHelper = new SharePresenter(this);
        saveDir = Constant.PIC_DIR;
        Intent intent = getIntent();
        // The default is 1, so an intent without the extra opens dictionary mode; any other value
        // fills no text and leaves fileName null, so the path ends in "null".
        switch (intent.getIntExtra("request", 1)) {
            case 0:
                // Daily mode only: sets the avatar and overwrites tvTitle with the player's
                // nickname.
                loadPlayerInfo();
                dailyContent = intent.getStringExtra("content");
                content.setText(dailyContent);
                tvDicFrom.setVisibility(View.GONE);
                tvMark.setVisibility(View.VISIBLE); // 日常卡片
                // The name is a 14-digit yyyyMMddHHmmss stamp between "/daily_" and ".png". It is
                // fixed here, so repeated saves from one card overwrite the same file.
                fileName = "/daily_" + DateUtil.timestampToStr(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".png";
                break;
            case 1:
                title = intent.getStringExtra("title");
                dicContent = intent.getStringExtra("content");
                tvTitle.setText(title);
                content.setText(dicContent);
                // The title is used as it stands: title "abc" gives "/dic_abc.png", and a missing
                // title gives "/dic_null.png".
                fileName = "/dic_" + title + ".png";
                break;
        }
        // Lets the content TextView scroll when its text is taller than the view.
        content.setMovementMethod(new ScrollingMovementMethod());
        // Splitting has to wait for a layout pass, because ToolUtil.autoSplitText works on the
        // measured content view.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new AutoSplitLayoutListener());
        // 底部章节名称
        String chapterTitle = UnlockManager.getChapterTitle(GameManager.INSTANCE.getCurrentStoryid());
        // A fixed chapter title is used when the current story id has no chapter title.
        if (chapterTitle == null) {
            chapterTitle = "突然捡到的美少女";
        }
        tvCardChapter.setText(chapterTitle);
        // 设置卡片背景
        setupCardBackground();
        // Assigns the field and publishes the same object in one step. save() runs the permission
        // check and then calls saveCard in the same call, with no toast, and getFile() returns the
        // path saveCard writes.
        setCallback(saveCallback = new DataCardSaveCallback() {
            @Override
            public void save() {
                DataCardPermissionHandler.prepareSaveWithPermissionCheck(DataCardActivity.this);
                saveCard();
            }

            @Override
            public File getFile() {
                return new File(saveDir + fileName);
            }
        });
    }

    /**
     * 存储设备上生成对话截图卡片
     */
    public void saveCard() {
        // Renders rlCardMain into saveDir + fileName. On success it logs and passes the absolute
        // path to UnlockManager.scanMediaFile; on failure it only logs. The download button
        // repeats these steps and adds toasts, so keep the two in step.
        File imgFile = new File(saveDir + fileName);
        boolean result = ImageUtil.viewSaveToImage(rlCardMain, imgFile);
        if (result) {
            Logger.ds("保存图片成功!\n图片路径: " + saveDir + fileName);
            UnlockManager.scanMediaFile(this, imgFile.getAbsolutePath());
        } else {
            Logger.ds("保存图片失败!");
        }
    }

    /**
     * 设置卡片背景
     */
    private void setupCardBackground() {
        rivCardBg.setImageResource(R.drawable.chat_background_640x960);
        rivCardBg.setVisibility(View.VISIBLE);
        // 防止底部穿透
        rlCardMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    @OnClick({R.id.rl_fullscreen, R.id.rl_card_download, R.id.rl_card_share})
    public void onViewClicked(View view) {
        // rl_fullscreen closes the card, download saves with toast feedback, and share passes the
        // path without writing the file here.
        switch (view.getId()) {
            case R.id.rl_fullscreen:
                finish();
                break;
            case R.id.rl_card_download:
                File imgFile = new File(saveDir + fileName);
                // The permission check runs in the same call just before the view is rendered to
                // the file.
                DataCardPermissionHandler.prepareSaveWithPermissionCheck(this);
                boolean result = ImageUtil.viewSaveToImage(rlCardMain, imgFile);
                if (result) {
                    Logger.ds("保存图片成功!\n图片路径: " + saveDir + fileName);
                    UnlockManager.scanMediaFile(this, imgFile.getAbsolutePath());
                    ToastUtil.showToast("保存图片成功!\n图片路径: " + imgFile.getAbsolutePath(), 2500);
                } else {
                    ToastUtil.showToast("保存图片失败!", 1000);
                }
                break;
            case R.id.rl_card_share:
                // Each share target writes the card to this path (the save callback) before it reads it.
                String imagePath = saveDir + fileName;
                shareHelper.shareCard(imagePath);
                break;
        }
    }

    /**
     * Carries the storage permission requirement; callers reach it through
     * DataCardPermissionHandler.prepareSaveWithPermissionCheck.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void prepareSave() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result is passed on so the handler can finish the request started by
        // prepareSaveWithPermissionCheck.
        DataCardPermissionHandler.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void finish() {
        // overridePendingTransition has to follow finish so it applies to that transition; 0 gives
        // the activity shown next no enter animation.
        super.finish();
        // 结束时动画: 淡出
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        // Clears only its own callback. A newer instance may already have replaced it in its
        // onCreate, and that callback must survive this older instance's destroy.
        if (callback == saveCallback) {
            setCallback(null);
        }
        super.onDestroy();
    }

    private class AutoSplitLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Removes itself first: setText below starts another layout pass, which would run the
            // split again if the listener stayed.
            content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            String result = ToolUtil.autoSplitText(content);
            // A null or empty split result keeps the original text.
            if (!TextUtils.isEmpty(result)) {
                content.setText(result);
            }
        }
    }

    /**
     * 加载主角信息
     */
    private void loadPlayerInfo() {

        PlayerUserInfo playerUserInfo = GameManager.INSTANCE.getLocalPlayerInfo();
        boolean isUserLogin = playerUserInfo.hasLogin();

        try {
            if (isUserLogin) {
                // A null avatar path makes new File throw NullPointerException, which the catch
                // below turns into the default icon.
                File cacheAvatarFile = new File(playerUserInfo.getUserAvatarPath());
                if (cacheAvatarFile.exists()) {
                    Logger.d("loadPlayerInfo:头像的路径: " + cacheAvatarFile.getAbsolutePath());
                    GlideImageLoader.getInstance().displayImageWithTimestamp(
                            cacheAvatarFile.getAbsolutePath(), ivIcon, true);
                } else {
                    GlideImageLoader.getInstance().displayFileImageCached(R.drawable.icon_user_default, ivIcon, true);
                }
            } else {
                // 没有登录
                GlideImageLoader.getInstance().displayFileImageCached(R.drawable.icon_user_default, ivIcon, true);
            }
        } catch (Exception e) {
            // Any failure while loading the avatar falls back to the default icon.
            GlideImageLoader.getInstance().displayFileImageCached(R.drawable.icon_user_default, ivIcon, true);
        }

        // Outside the try, so the nickname is set whichever avatar branch ran.
        tvTitle.setText(playerUserInfo.getShowNicknameByDaily(true));
    }

    /**
     * Shared by all instances: each onCreate overwrites it and the owning instance clears it in
     * onDestroy. While it is set, it refers to that activity through the anonymous class.
     */
    public static DataCardSaveCallback callback;

    public static void setCallback(DataCardSaveCallback callback) {
        DataCardActivity.callback = callback;
    }

    /**
     * save() writes the card image, and getFile() returns the file that save writes.
     */
    public interface DataCardSaveCallback {

        void save();

        File getFile();
    }
}
