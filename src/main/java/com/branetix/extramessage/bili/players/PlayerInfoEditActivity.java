/*
 * Lets the logged-in player edit avatar, nickname, gender, age/birthday and signature, then saves
 * them together in one profile request. Values are copied from the local player info into fields.
 * Each text editor is started for a result with its own request code (1 nickname, 2 gender, 3 age,
 * 4 signature), and onActivityResult merges returned values into the fields, sets profileModified
 * and redraws. A new avatar arrives as a file path through PhotoUtil's callback and sets
 * avatarModified. On save, a changed avatar is uploaded first and its URL passed to submitProfile;
 * without one, the profile is posted directly. On success the avatar cache is refreshed and a
 * refresh event is posted.
 */
package com.branetix.extramessage.bili.players;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.busevents.CallToRefreshUserInfoEvent;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.helper.ProgressDialog2;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.manager.QiNiuManager;
import com.branetix.extramessage.bili.model.PlayerUserInfo;
import com.branetix.extramessage.bili.request.ProfileUpdateRequest;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.ImageUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.PhotoUtil;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.RoundedImageView;
import com.branetix.extramessage.bili.widget.TitleBar;
import com.branetix.extramessage.bili.widget.popup.PopupSelectPhoto;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The camera flow is run by CameraPermissionHelper, which calls the annotated methods below
 * directly.
 */
@RuntimePermissions
public class PlayerInfoEditActivity extends BaseActivity implements View.OnClickListener {

    private ViewHolder viewHolder;
    /**
     * Set by any accepted edit; if it is still false on save, the screen closes without sending a
     * request.
     */
    private boolean profileModified = false;
    /**
     * Marks that avatarPath is a new local file that must be uploaded before the profile is
     * posted.
     */
    private boolean avatarModified = false;
    private ProgressDialog2 loadingDialog;
    private PopupSelectPhoto photoPopup;
    String avatarPath;  //头像
    String nickname; //昵称
    /**
     * Holds the display form of the gender; getGender(gender) converts it back before it goes to
     * the editor or the server.
     */
    String gender;
    String age;
    String birthday;
    String signature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no logged-in player there is nothing to edit, so the layout, views and dialogs are
        // never created.
        if (!GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
            finish();
        } else {
            setContentView(R.layout.activity_player_edit);
            initViews();
        }
    }

    private void initViews() {
        setTitleBarMode(19);
        titleBar.setShowRightIcon(false);
        titleBar.setRightText(StringUtil.getResourceString(R.string.action_save));
        titleBar.setRightRoundImageViewVisible2(false);

        // ViewHolder looks up views in its field initializers, so it must be built after
        // setContentView.
        viewHolder = new ViewHolder();

        // One dialog serves both the upload progress and the profile request; it is opened and
        // dismissed through UIHelper.
        loadingDialog = ProgressDialog2.create(this, "Uploading...", 16, 0);
        photoPopup = new PopupSelectPhoto(this);
        // The fields must be filled before updateViews reads them.
        loadPlayerInfo(); //加载外部数据
        updateViews(true);
        UIHelper.setViewsClickListener(this, viewHolder.layoutAvatar, viewHolder.layoutNickname,
                viewHolder.layoutGender, viewHolder.layoutAge, viewHolder.layoutSignature);
        setStoryImage(viewHolder.ivBackground);
    }

    private void loadPlayerInfo() {
        PlayerUserInfo playerUserInfo = GameManager.INSTANCE.getLocalPlayerInfo();
        avatarPath = playerUserInfo.getUserAvatarPath();
        age = playerUserInfo.getShowAge();
        gender = playerUserInfo.getShowGender();
        nickname = playerUserInfo.getShowNickname();
        birthday = playerUserInfo.getBirthday();
        signature = playerUserInfo.getSignature();
    }

    /**
     * The avatar is loaded from avatarPath only when that file exists. An empty path, a missing
     * file or any exception falls back to the default icon. The four text views are refreshed from
     * the fields on every call.
     */
    private void updateViews(boolean cached) {
        if (StringUtil.noEmpty(avatarPath)) {
            Logger.getInstance().info("PlayerInfoEditActivity", avatarPath);
            try {
                File avatar = new File(avatarPath);
                if (avatar.exists()) {
                    GlideImageLoader.getInstance().displayImageWithTimestamp(
                            avatar.getAbsolutePath(), viewHolder.avatarView, cached);
                } else {
                    GlideImageLoader.getInstance().displayFileImageCached(R.drawable.icon_user_default, viewHolder.avatarView, cached);
                }
            } catch (Exception e) {
                Logger.getInstance().error(e);
                GlideImageLoader.getInstance().displayFileImageCached(R.drawable.icon_user_default, viewHolder.avatarView, cached);
            }
        } else { /* 没有头像路径，直接使用默认头像 */
            GlideImageLoader.getInstance().displayFileImageCached(R.drawable.icon_user_default, viewHolder.avatarView, cached);
        }

        viewHolder.nicknameView.setText(nickname);
        viewHolder.genderView.setText(gender);
        viewHolder.ageView.setText(age);
        viewHolder.signatureView.setText(signature);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_avatar:
                CameraPermissionHelper.takePhotoWithPermission(this);
                break;
            case R.id.layout_nick:
                // Request codes 1–4 here must match the checks in the handle*Result methods.
                ActivityLauncher.startToPlayerNickNameEditActivityForResult(this, nickname, 1);
                break;
            case R.id.layout_gender:
                // The gender editor receives the converted value, not the display text held in
                // gender.
                ActivityLauncher.startToPlayerGenderEditActivityForResult(this, GameManager.INSTANCE.getLocalPlayerInfo().getGender(gender), 2);
                break;
            case R.id.layout_age:
                // The age editor is given the birthday; its result returns both age and birthday.
                ActivityLauncher.startToPlayerAgeEditActivityForResult(this, birthday, 3);
                break;
            case R.id.layout_signature:
                ActivityLauncher.startToPlayerSignatureActivityForResult(this, signature, 4);
                break;
        }
    }

    private PhotoUtil.PhotoCallback photoCallback = new PhotoUtil.PhotoCallback() {
        @Override
        public void onFinish(final String path) {
            /* 拿到图片的本地路径，后面上传就走这个路径 */
            String path1 = Uri.parse(path).getPath();
            avatarModified |= !TextUtils.equals(path1, avatarPath);
            profileModified |= avatarModified;
            avatarPath = path1;
            updateViews(true);
        }

        @Override
        public void onError(String message) {
            ToastUtil.showToastShort(message);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.ds("修改资料-回调");
        //这个回调仅针对更换头像的结果
        PhotoUtil.handleActivityResult(this, requestCode, resultCode, data, photoCallback);
        //昵称
        handleNicknameResult(requestCode, resultCode, data);
        //性别改变
        handleGenderResult(requestCode, resultCode, data);
        //年龄等
        handleAgeResult(requestCode, resultCode, data);
        //签名
        handleSignatureResult(requestCode, resultCode, data);
        Logger.ds("requestCode: " + requestCode + "\t\tresultCode: " + resultCode);
    }

    private void handleNicknameResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit (resultCode not RESULT_OK) or an unchanged or empty nickname leaves the
        // fields and profileModified alone.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (null != data) {
                String nameGet = data.getStringExtra("nickname");
                if (StringUtil.noEmpty(nameGet) && !TextUtils.equals(nameGet, nickname)) {
                    nickname = nameGet;
                    profileModified = true;
                    updateViews(false);
                }
            }
        }
    }

    private void handleSignatureResult(int requestCode, int resultCode, Intent data) {
        // Only a non-empty signature that differs from the current one is applied; anything else
        // is logged and dropped.
        if (requestCode == 4) {
            Logger.ds("处理签名");
            if (resultCode == RESULT_OK && null != data) {
                String signGet = data.getStringExtra("signature");
                Logger.ds(">> 传过来的-sign: " + signGet + "\t\t原来的signature: " + signature);
                if (StringUtil.noEmpty(signGet) && !TextUtils.equals(signGet, signature)) {
                    signature = signGet;
                    profileModified = true;
                    updateViews(false);
                    Logger.ds("设置个性签名修改状态...");
                }
            }
        }
    }

    private void handleGenderResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (null != data) {
                String nameGet = data.getStringExtra("gender");
                PlayerUserInfo playerUserInfo = GameManager.INSTANCE.getLocalPlayerInfo();
                // The result is compared with the converted form of gender and then stored in
                // display form via getShowGender.
                if (StringUtil.noEmpty(nameGet) && !TextUtils.equals(nameGet, playerUserInfo.getGender(gender))) {
                    gender = playerUserInfo.getShowGender(nameGet);
                    profileModified = true;
                    updateViews(false);
                }
            }
        }
    }

    /**
     * The birthday from the result is kept when the age text or the birthday changes. The local birthday
     * shadows the field, hence this.birthday.
     */
    private void handleAgeResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3 && resultCode == RESULT_OK) {
            if (null != data) {
                String nameGet = data.getStringExtra("age");
                String birthday = data.getStringExtra("birthday");
                if (StringUtil.noEmpty(nameGet) && (!TextUtils.equals(nameGet, age)
                        || !TextUtils.equals(birthday, this.birthday))) {
                    age = nameGet;
                    this.birthday = birthday;
                    profileModified = true;
                    updateViews(false);
                }
            }
        }
    }

    /**
     * Save handler: with nothing modified it acts like the back button; otherwise it uploads the
     * avatar if needed before submitting.
     */
    @Override
    public void onFirstButtonClick() {
        if (profileModified) {
            if (avatarModified) {   //资料中头像有修改，必须先上传
                Logger.ds("修改用户资料，包含头像...");
                // avatarPath is a local file path here, since avatarModified is set only by the
                // photo callback, which stores Uri.getPath.
                Uri uri = Uri.fromFile(new File(avatarPath));
                // The dialog opens before the upload so onProgress has something to update; a
                // failure closes it and a success leaves it open for submitProfile.
                UIHelper.safeOpenOrDismissDialog(loadingDialog, true);
                QiNiuManager.INSTANCE.uploadFile(uri, new QiNiuManager.UploadCallback() {
                    @Override
                    public void onSuccess(String avatarUrl) {
                        // The uploaded file's remote URL replaces the stored avatar in the
                        // request.
                        submitProfile(avatarUrl);
                    }

                    @Override
                    public void onProgress(int progress) {
                        loadingDialog.setProgress(progress);
                    }

                    @Override
                    public void onFailure(String message) {
                        UIHelper.safeOpenOrDismissDialog(loadingDialog, false);
                        ToastUtil.showToastShort(message);
                    }
                });
            } else { //否则直接提交
                Logger.ds("修改用户资料...");
                submitProfile(null);
            }
        } else {
            Logger.ds("没有资料改动");
            super.onBackClick();
        }
    }

    /**
     * A null or empty avatar keeps the player's current remote avatar. Gender is converted from
     * display text, and location is resent unchanged. The dialog opens on start; a failure or a
     * false result closes it and keeps the screen; a true result finishes.
     */
    private void submitProfile(@Nullable String avatar) {
        PlayerUserInfo userInfo = GameManager.INSTANCE.getLocalPlayerInfo();
        String token = userInfo.getToken();
        ProfileUpdateRequest request = new ProfileUpdateRequest(token)
                .setAvatar(TextUtils.isEmpty(avatar) ? userInfo.getAvatar() : avatar)
                .setAge(age)
                .setGender(userInfo.getGender(gender))
                .setLocation(userInfo.getLocation())
                .setBirthday(birthday)
                .setNickname(nickname)
                .setSignature(signature);
        request.setUserId(userInfo.getUserid());
        request.setListener(new ResponseListener() {
            @Override
            public void onStart(ApiResponse response) {
                UIHelper.safeOpenOrDismissDialog(loadingDialog, true);
            }

            @Override
            public void onFailure(ApiResponse response) {
                UIHelper.safeOpenOrDismissDialog(loadingDialog, false);
                ToastUtil.showToastShort(response.getMessage());
            }

            @Override
            public void onSuccess(ApiResponse response) {
                // The response data is read as a Boolean; false means the server refused the
                // change, and its message is shown.
                if ((Boolean) response.getData()) {
                    Logger.ds("此时的个性签名: " + signature);
                    // Of the edited fields, only the signature is written back to the local player
                    // info here.
                    userInfo.setSignature(signature);
                    // 此处更新一下userInfo信息和头像缓存
                    refreshAvatarCache();
                    EventBus.getDefault().post(new CallToRefreshUserInfoEvent());
                    // The activity finishes while refreshAvatarCache may still be downloading; its
                    // listener posts a second refresh event when the image arrives.
                    finish();
                } else {
                    ToastUtil.showToastShort(response.getMessage());
                    UIHelper.safeOpenOrDismissDialog(loadingDialog, false);
                }
            }
        });
        request.post();

    }

    /* 更新头像缓存 */
    private void refreshAvatarCache() {
        // Downloads the player's remote avatar and saves it to the local avatar path that
        // updateViews reads, then posts a refresh event. Returning false on exception leaves error
        // handling to Glide; onResourceReady returns the save result, so a failed save lets Glide
        // treat the resource as unhandled.
        String avatarUrl = GameManager.INSTANCE.getLocalPlayerInfo().getAvatar();
        if (!TextUtils.isEmpty(avatarUrl)) {
            GlideImageLoader.getInstance().loadImage(avatarUrl, new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String s, Target<Bitmap> target, boolean b) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean b, boolean b1) {
                    boolean result = ImageUtil.saveBitmap(GameManager.INSTANCE.getLocalPlayerInfo().
                            getUserAvatarPath(), resource);
                    EventBus.getDefault().post(new CallToRefreshUserInfoEvent());
                    return result;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any avatar upload still running when the screen is destroyed.
        QiNiuManager.INSTANCE.cancelCurrentTask(true);
    }

    @NeedsPermission(android.Manifest.permission.CAMERA)
    void showPhotoPopup() {
        Logger.ds("申请拍照需要的权限");
        photoPopup.showPopupWindow();
    }

    @OnShowRationale(android.Manifest.permission.CAMERA)
    void showCameraRationale(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        }).setCancelable(false).setMessage("拍照需要申请权限，请授予我们相关权限^_^").show();
    }

    @OnPermissionDenied(android.Manifest.permission.CAMERA)
    void onCameraDenied() {
        ToastUtil.showToastShort("拒绝授予权限将不能进行拍照");
    }

    @OnNeverAskAgain(android.Manifest.permission.CAMERA)
    void onCameraNeverAskAgain() {
        new AlertDialog.Builder(this).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = ToolUtil.getAppDetailSettingIntent(PlayerInfoEditActivity.this);
                        startActivity(intent);
                        dialog.cancel();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setCancelable(false).setMessage("您已经禁止了拍照或存储权限,是否现在去设置里开启").show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper reacts only to request code 2; other codes pass through unchanged.
        CameraPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * The views are looked up once when the holder is built. layoutEdit and titleBar are looked up
     * here but not used in this class.
     */
    private class ViewHolder {
        public ImageView ivBackground = (ImageView) findViewById(R.id.iv_background);
        public TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar_view);

        public RoundedImageView avatarView = (RoundedImageView) findViewById(R.id.edit_avatar);
        public RelativeLayout layoutAvatar = (RelativeLayout) findViewById(R.id.layout_avatar);

        public TextView nicknameView = (TextView) findViewById(R.id.edit_nick);
        public RelativeLayout layoutNickname = (RelativeLayout) findViewById(R.id.layout_nick);

        public TextView genderView = (TextView) findViewById(R.id.edit_gender);
        public RelativeLayout layoutGender = (RelativeLayout) findViewById(R.id.layout_gender);

        public TextView ageView = (TextView) findViewById(R.id.edit_age);
        public RelativeLayout layoutAge = (RelativeLayout) findViewById(R.id.layout_age);

        public LinearLayout layoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
        public TextView signatureView = (TextView) findViewById(R.id.tv_signture);
        public RelativeLayout layoutSignature = (RelativeLayout) findViewById(R.id.layout_signature);
    }
}
