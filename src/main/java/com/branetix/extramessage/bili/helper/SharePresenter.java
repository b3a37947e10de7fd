/*
 * Lets the user share one of three kinds of image through a popup to QQ, Qzone, WeChat chats,
 * WeChat Moments or Weibo. showPhoto, shareCard and shareImage record what to share in shareType
 * and open the popup: 0 for a resource image held in imageResId, -1 for a card and -2 for a plain
 * image. The popup then calls one of the ShareListener methods, which passes that code or resource
 * id to ShareHelper. A card or image share resets shareType to 0, while a resource-image share
 * leaves the state as it was.
 */
package com.branetix.extramessage.bili.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.ImageXManager;
import com.branetix.extramessage.bili.manager.TaskExecutor;
import com.branetix.extramessage.bili.util.ImageUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.widget.popup.ShareListener;
import com.branetix.extramessage.bili.widget.popup.SharePopup;

import java.util.HashMap;

public class SharePresenter implements ShareListener {
    private Context context;
    private SharePopup popup;
    private ShareHelper shareHelper;

    /**
     * 0 means no image. showPhoto opens the popup only when the lookup gives a nonzero id.
     */
    private int imageResId = 0; // 要分享的资源图片
    /**
     * The two negative codes are passed to ShareHelper in the same argument slot as a resource id,
     * so ShareHelper must tell them apart from real ids.
     */
    private int shareType = 0;  // 分享类型，默认为0

    public SharePresenter(Activity activity) {
        this.context = activity;
        this.shareHelper = ShareHelper.create(activity);
        popup = new SharePopup(activity);
        popup.setListener(this);
    }

    public void showPhoto(String name) {
        // The name is normalised by GameManager and looked up with the "_h" suffix. An empty name
        // or a failed lookup leaves the popup closed and shareType unchanged.
        if (!TextUtils.isEmpty(name)) {
            name = GameManager.INSTANCE.cleanPhotoName(name);
            this.imageResId = ImageXManager.getResourceId(name, "_h");
            if (imageResId != 0) {
                this.shareType = 0;
                popup.showPopupWindow();
            }
        }
    }

    public void shareCard(String imgPath) {
        if (!TextUtils.isEmpty(imgPath)) {
            // imgPath is only logged. The card is identified later by the -1 code, not by this
            // path; the same holds for shareImage with -2.
            Logger.ds("要分享的卡片: " + imgPath);
            this.shareType = -1;    // 卡片分享
            popup.showPopupWindow();
        }
    }

    public void shareImage(String imgPath) {
        if (!TextUtils.isEmpty(imgPath)) {
            Logger.ds("要分享的图片: " + imgPath);
            this.shareType = -2;    // 图片分享
            popup.showPopupWindow();
        }
    }

    @Override
    public void shareToQq() {
        ShareSDK.setPlatformDevInfo(QQ.NAME, AppConfig.getQqLoginConfig());
        String title = StringUtil.getResourceString(R.string.share_app_name);
        String content = StringUtil.getResourceStringAndFormat(R.string.share_message, "http://share.example/yuyue/");
        String titleUrl = "http://share.example/yuyue/";
        String imagePath = StringUtil.getResourceString(R.string.share_site);

        // -1 and -2 are one-shot. After the reset to 0, a second tap in the same popup shares
        // imageResId, the last photo from showPhoto.
        if (shareType == -1) {
            shareHelper.share(title, content, -1, imagePath, titleUrl, QQ.NAME, true, true);
            shareType = 0;
        } else if (shareType == -2) {
            shareHelper.share(title, content, -2, imagePath, titleUrl, QQ.NAME, true, true);
            shareType = 0;
        } else {
            shareHelper.share(title, content, imageResId, imagePath, titleUrl, QQ.NAME, true, true);
        }
    }

    @Override
    public void shareToQzone() {
        // The push configuration is registered under the QQ platform name before the Qzone share
        // runs.
        ShareSDK.setPlatformDevInfo(QQ.NAME, AppConfig.getQqPushConfig());

        if (shareType == -1) {
            // Qzone shares pass no title, text, image path or link, only the image code.
            shareHelper.share(null, null, -1, null, null, QZone.NAME, true, true);
            shareType = 0;
        } else if (shareType == -2) {
            shareHelper.share(null, null, -2, null, null, QZone.NAME, true, true);
            shareType = 0;
        } else {
            shareHelper.share(null, null, imageResId, null, null, QZone.NAME, true, true);
        }
    }

    @Override
    public void shareToWechat() {
        // Gives up only when WeChat is neither installed nor supported by the API; either one
        // alone lets the share continue. Moments, below, requires installation.
        if (!shareHelper.isWxInstalled() && !shareHelper.isWxApiSupported()) {
            ToastUtil.showToastShort(StringUtil.getResourceString(R.string.share_wechat_fail));
            return;
        }

        if (shareType == -1) {
            // The bitmap arrives through a callback, and compression runs in a task on
            // TaskExecutor with 500 as the target. false is used for chat shares here, while the
            // Moments method passes true.
            shareHelper.loadShareBitmap(-1, new ShareHelper.PathCallback<Bitmap>() {
                @Override
                public void onResult(final Bitmap image) {
                    Logger.ds("微信卡片发朋友");
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = ImageUtil.compressImageToTargetSize(image, 500);
                            shareHelper.shareBitmap(bitmap, false);
                        }
                    });
                }
            });
            shareType = 0;
        } else if (shareType == -2) {
            shareHelper.loadShareBitmap(-2, new ShareHelper.PathCallback<Bitmap>() {
                @Override
                public void onResult(final Bitmap image) {
                    Logger.ds("微信图片发朋友");
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = ImageUtil.compressImageToTargetSize(image, 500);
                            shareHelper.shareBitmap(bitmap, false);
                        }
                    });
                }
            });
            shareType = 0;
        } else {
            // Resource images skip compression and go through shareImage instead of shareBitmap.
            shareHelper.loadShareBitmap(imageResId, new ShareHelper.PathCallback<Bitmap>() {
                @Override
                public void onResult(Bitmap image) {
                    shareHelper.shareImage(image, false);
                }
            });
        }

    }

    @Override
    public void shareToWechatMoments() {
        // Unlike shareToWechat, API support alone is not enough here.
        if (!shareHelper.isWxInstalled()) {
            ToastUtil.showToastShort(R.string.share_wechat_fail);
            return;
        }

        if (shareType == -1) {
            shareHelper.loadShareBitmap(-1, new ShareHelper.PathCallback<Bitmap>() {
                @Override
                public void onResult(final Bitmap image) {
                    Logger.ds("微信卡片发朋友圈子");
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = ImageUtil.compressImageToTargetSize(image, 500);
                            shareHelper.shareBitmap(bitmap, true);
                        }
                    });
                }
            });
            shareType = 0;
        } else if (shareType == -2) {
            shareHelper.loadShareBitmap(-2, new ShareHelper.PathCallback<Bitmap>() {
                @Override
                public void onResult(final Bitmap image) {
                    Logger.ds("微信图片发朋友圈子");
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = ImageUtil.compressImageToTargetSize(image, 500);
                            shareHelper.shareBitmap(bitmap, true);
                        }
                    });
                }
            });

            shareType = 0;
        } else {
            shareHelper.loadShareBitmap(imageResId, new ShareHelper.PathCallback<Bitmap>() {
                @Override
                public void onResult(Bitmap bitmap) {
                    shareHelper.shareImage(bitmap, true);
                }
            });
        }
    }

    @Override
    public void shareToWeibo() {
        // One callback serves all three kinds. It runs once ShareHelper has a file path for the
        // image, and an empty path leaves the image unset.
        ShareHelper.PathCallback<String> callback = new ShareHelper.PathCallback<String>() {
            @Override
            public void onResult(String filePath) {
                HashMap<String, Object> map = AppConfig.getWeiboConfig();
                ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, map);
                OnekeyShare oks = new OnekeyShare();
                oks.setPlatform(SinaWeibo.NAME);
                if (!TextUtils.isEmpty(filePath)) {
                    oks.setImagePath(filePath);
                }

                String message = StringUtil.getResourceString(R.string.share_message);
                String content = message;
                // Lengths are Java char counts. count is the message plus the tag and link added
                // below, compared with a limit of 140. The message is shortened by the overflow,
                // but never by more than 30. For example, with count 150 the last 10 chars go;
                // with count 200 only 30 go, so the final text still exceeds 140.
                int count = message.length();
                int tagLength = " #异次元通讯#".length();
                count += tagLength;
                int apiLength = "http://share.example/yuyue/".length();
                count += apiLength;
                int MAX_COUNT = 140;
                int DISTANCE_VALUE = count - MAX_COUNT;
                int REDUNDANCE = 30;
                int needDeleteCount;
                if (count > MAX_COUNT) {
                    if (DISTANCE_VALUE <= REDUNDANCE) {
                        needDeleteCount = DISTANCE_VALUE;
                    } else {
                        needDeleteCount = REDUNDANCE;
                    }
                } else {
                    needDeleteCount = 0;
                }
                // The cut removes the end of the message before the tag and link are appended, so
                // those two are always kept whole.
                if (needDeleteCount > 0) {
                    content = message.substring(0, message.length() - needDeleteCount);
                }
                content += " #异次元通讯#" + "http://share.example/yuyue/";
                oks.setSite(StringUtil.getResourceString(R.string.share_site));
                oks.setSiteUrl("http://share.example/yuyue/");
                shareHelper.showShare(oks, content);
            }
        };

        // Same one-shot reset of the card and image codes as on the other platforms.
        if (shareType == -1) {
            shareHelper.getSharePath(-1, callback);
            shareType = 0;
        } else if (shareType == -2) {
            shareHelper.getSharePath(-2, callback);
            shareType = 0;
        } else {
            shareHelper.getSharePath(imageResId, callback);
        }
    }
}
