/*
 * Prepares an image for sharing and sends it either through the ShareSDK one-key share sheet or
 * straight through the WeChat OpenSDK. An image id picks the source: 0 is the bundled share
 * drawable, -1 is the file saved by DataCardActivity.callback, -2 is the file saved by
 * ImageCardActivity.callback, and any other value is a cached image from ImageXManager. The
 * resolved path or Bitmap goes to a PathCallback. share resolves a path and then configures
 * OnekeyShare inside that callback, and ShareSDK results pass through platformListener to a
 * WeakHandler that shows toasts. The WeChat methods build a WXMediaMessage with compressed image
 * data and a thumbnail, then send it with the IWXAPI registered in the constructor.
 */
package com.branetix.extramessage.bili.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.busevents.SavePicEvent;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.manager.ImageXManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.module.activity.DataCardActivity;
import com.branetix.extramessage.bili.module.activity.ImageCardActivity;
import com.branetix.extramessage.bili.util.BitmapUtil;
import com.branetix.extramessage.bili.util.ImageUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.WeakHandler;
import com.branetix.extramessage.bili.util.WechatUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ShareHelper {

    /**
     * Used to load drawables and as the host when the share sheet is shown.
     */
    private Context context;
    /**
     * Created and registered with the app's WeChat key once per instance. All WeChat sends and
     * capability checks go through it.
     */
    private IWXAPI wxApi;
    /**
     * The size is converted to pixels once, when the class loads, so AppConfig.density must
     * already be set by then. With a density of 2.0 this gives 360 px.
     */
    private static final int thumbSize = (int) (180 * AppConfig.density);

    /**
     * Each construction registers the app key with WeChat again, because create builds a fresh
     * instance on every call.
     */
    private ShareHelper(Context context) {
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(context, AppConfig.getWechatKey(), false);
        wxApi.registerApp(AppConfig.getWechatKey());
    }

    public static ShareHelper create(Context context) {
        return new ShareHelper(context);
    }

    /**
     * Calls pathCallback synchronously on the caller's thread with either a usable local path or
     * an empty string. For a missing card it shows a toast and returns without calling back at
     * all. A null callback makes the whole call a no-op, so nothing is decoded or written.
     */
    public void getSharePath(int imageId, final PathCallback<String> pathCallback) {
        if (pathCallback == null)
            return;
        // 不需要回调，不需要加载临时分享图片
        Bitmap bitmap = null;
        boolean isSaved = false;
        // Ids 0 and positive values share this single temp file, so each call overwrites the image
        // from the previous share.
        String imagePath = EXmsgApp.getInstance().getCachePath() + "tempShare.jpg";
        // Id 0 writes the bundled ic_share drawable into the temp file unchanged, with no
        // watermark.
        if (imageId == 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share);
            // The success flag is kept separately from the existence check below, because a file
            // left by an earlier call could exist even when this write failed.
            isSaved = ImageUtil.saveBitmap(imagePath, bitmap);
        } else if (imageId == -1) {
            // The card is asked to save before its file is fetched. The existence check that
            // follows then chooses between the path and an empty string.
            File response = null;
            if (DataCardActivity.callback != null) {
                DataCardActivity.callback.save();
                response = DataCardActivity.callback.getFile();
            }
            // With no card callback, or no file from it, the caller gets a toast but no onResult,
            // so anything waiting on the callback is never resumed.
            if (response == null) {
                ToastUtil.showToastLong("分享失败,卡片不存在");
                return;
            }
            if (response.exists()) {
                pathCallback.onResult(response.getAbsolutePath());
            } else {
                pathCallback.onResult("");
            }
            if (null != bitmap) {
                bitmap.recycle();
            }
            return;
        } else if (imageId == -2) {
            File response = null;
            if (ImageCardActivity.callback != null) {
                ImageCardActivity.callback.save();
                response = ImageCardActivity.callback.getFile();
            }
            if (response == null) {
                ToastUtil.showToastLong("分享失败,图片不存在");
                return;
            }
            if (response.exists()) {
                Logger.ds("图片存在: " + response.getAbsolutePath());
                pathCallback.onResult(response.getAbsolutePath());
            } else {
                Logger.ds("图片不存在: " + response.getAbsolutePath());
                pathCallback.onResult("");
            }
            if (null != bitmap) {
                bitmap.recycle();
            }
            return;
        } else {
            // Any other id is looked up in ImageXManager's cache, decoded, and written to the temp
            // file with the watermark drawable applied.
            bitmap = BitmapFactory.decodeFile(ImageXManager.getCachedPath(context, imageId));
            isSaved = ImageUtil.saveBitmapWithWaterMark(imagePath, bitmap,R.drawable.watermark);
        }
        // Both conditions must hold: the write reported success and the file is on disk. Otherwise
        // an empty string is delivered.
        if (new File(imagePath).exists() && isSaved) {
            pathCallback.onResult(imagePath);
        } else {
            pathCallback.onResult("");
        }
        // The decoded bitmap is needed only for the save, so it is recycled right after the
        // callback returns.
        if (null != bitmap) {
            bitmap.recycle();
        }
    }

    /**
     * Same flow as the -1 branch of getSharePath: save the data card, then deliver its absolute
     * path, or an empty string if the file is gone.
     */
    public void getCardPath(final PathCallback<String> pathCallback) {
        if (pathCallback == null)
            return;
        Bitmap bitmap = null;
        File response = null;
        if (DataCardActivity.callback != null) {
            DataCardActivity.callback.save();
            response = DataCardActivity.callback.getFile();
        }
        if (response == null) {
            ToastUtil.showToastLong("分享失败,图片不存在");
            return;
        }
        if (response.exists()) {
            Logger.ds("卡片存在...");
            pathCallback.onResult(response.getAbsolutePath());
        } else {
            pathCallback.onResult("");
        }
        if (null != bitmap) {
            bitmap.recycle();
        }
    }

    /**
     * Same flow as the -2 branch of getSharePath, with one difference. When
     * ImageCardActivity.callback is null, it returns silently with no toast and no callback.
     */
    public void getImagePath(final PathCallback<String> pathCallback) {
        if (pathCallback == null)
            return;
        Bitmap bitmap = null;
        File response = null;
        Logger.ds("进来分享图片...");
        if (ImageCardActivity.callback != null) {
            ImageCardActivity.callback.save();
            response = ImageCardActivity.callback.getFile();
        } else {
            return;
        }
        if (response == null) {
            ToastUtil.showToastLong("分享失败,图片不存在");
            return;
        }
        if (response.exists()) {
            Logger.ds("图片存在... " + response.getAbsolutePath());
            pathCallback.onResult(response.getAbsolutePath());
        } else {
            Logger.ds("图片不存在: " + response.getAbsolutePath());
            pathCallback.onResult("");
        }
        if (null != bitmap) {
            bitmap.recycle();
        }
    }

    /**
     * Unlike the path methods, the result arrives asynchronously from a Glide listener.
     * pathCallback runs only when a non-null Bitmap is ready, and load failures produce no
     * callback.
     */
    public void loadShareBitmap(final int imageId, final PathCallback<Bitmap> pathCallback) {
        if (pathCallback == null)
            return;
        if (imageId == -1) {
            File response = null;
            if (DataCardActivity.callback != null) {
                DataCardActivity.callback.save();
                response = DataCardActivity.callback.getFile();
            }
            if (response == null) {
                ToastUtil.showToastLong("分享失败,卡片不存在");
                return;
            }
            // Returning false from both listener methods leaves Glide's normal handling in place,
            // so the request's target is still updated or notified.
            GlideImageLoader.getInstance().loadImage(response.getAbsolutePath(), new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap>
                        target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (resource != null) {
                        pathCallback.onResult(resource);
                    }
                    return false;
                }
            });
        } else if (imageId == -2) {
            File response = null;
            if (ImageCardActivity.callback != null) {
                ImageCardActivity.callback.save();
                response = ImageCardActivity.callback.getFile();
            }
            if (response == null) {
                ToastUtil.showToastLong("分享失败,图片不存在");
                return;
            }
            GlideImageLoader.getInstance().loadImage(response.getAbsolutePath(), new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap>
                        target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (resource != null) {
                        pathCallback.onResult(resource);
                    }
                    return false;
                }
            });
        } else {
            // Id 0 is mapped to the ic_share resource id, and any other id serves as both the
            // cache key and the resource id. For example, 0 becomes R.drawable.ic_share. If a
            // cached file exists for that id, it is loaded from the file. Otherwise it is loaded
            // straight from resources.
            int resId = imageId == 0 ? R.drawable.ic_share : imageId;
            File file = ImageXManager.getCachedFile(EXmsgApp.getContext(),resId);
            if (file.exists()) {
                GlideImageLoader.getInstance().loadFileImageWithListener(resId, new RequestListener<File, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (resource != null) {
                            pathCallback.onResult(resource);
                        }
                        return false;
                    }
                });
            } else {
                GlideImageLoader.getInstance().loadResourceImage(resId, new RequestListener<Integer, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (resource != null) {
                            pathCallback.onResult(resource);
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * @param title      分享标题
     * @param text       分享内容
     * @param imageId    分享图片的id(0:默认图片, -1:数据卡片, -2:图片卡片)
     * @param site       应用名称
     * @param siteUrl    分享到网站时的网址
     * @param platform   要分享的平台
     * @param disableSSO true:授权时关闭SSO
     * @param silent     false:显示分享列表(如微信分享列表)    true:直接分享
     */
    public void share(final String title, final String text, final int imageId, final String site,
                      final String siteUrl, final String platform, final boolean disableSSO, final boolean silent) {
        // All share-sheet setup happens in this callback, so it runs only once a path has been
        // resolved. If the resolver returns early without calling back, no sheet is shown.
        PathCallback<String> shareCallback = new PathCallback<String>() {
            @Override
            public void onResult(String data) {
                OnekeyShare oks = new OnekeyShare();
                // For the two card ids, title, text and URLs are skipped, so only the image is
                // attached.
                if (imageId != -1 && imageId != -2) {
                    // title标题
                    if (StringUtil.noEmpty(title))
                        oks.setTitle(title);
                    // text是分享文本
                    if (StringUtil.noEmpty(text))
                        oks.setText(text);
                    // 标题链接
                    if (StringUtil.noEmpty(siteUrl))
                        oks.setTitleUrl(siteUrl);
                    // site是分享此内容的网站名称
                    if (StringUtil.noEmpty(site))
                        oks.setSite(site);
                    // siteUrl是分享此内容的网站地址
                    if (StringUtil.noEmpty(siteUrl))
                        oks.setSiteUrl(siteUrl);
                }
                // Routes the outcome to platformListener, which turns it into a toast through the
                // handler.
                oks.setCallback(platformListener);
                oks.setPlatform(platform);
                oks.setSilent(silent); // 是否直接分享，true直接分享。false 分享列表
                // A value starting with "http" (which also covers "https") is passed as a remote
                // image URL. Anything else, including the empty string from a failed lookup, is
                // passed as a local file path.
                if (data.startsWith("http") || data.startsWith("https")) // 网络图片
                    oks.setImageUrl(data);
                else
                    oks.setImagePath(data); // 本地图片
                Logger.ds("data: " + data);
                if (disableSSO)
                    oks.disableSSOWhenAuthorize();
                oks.show(context);
            }
        };
        // The resolvers call back synchronously, so the sheet is shown before share returns,
        // whenever a path is delivered.
        if (imageId == -1) {
            getCardPath(shareCallback);
        } else if (imageId == -2) {
            getImagePath(shareCallback);
        } else {
            getSharePath(imageId, shareCallback);
        }
    }

    /**
     * 用已经配置好的OnekeyShare直接分享
     */
    public void showShare(OnekeyShare oks, @Nullable String title) {
        // A null builder is ignored. Otherwise silent mode and this helper's listener are forced,
        // overriding whatever the caller set for them.
        if (oks != null) {
            if (StringUtil.noEmpty(title))
                oks.setText(title);
            oks.setSilent(true);
            oks.setCallback(platformListener);
            oks.show(context);
        }
    }

    /**
     * 想分享网页可以使用url
     */
    public void shareWebpage(final String url, final String title, final String description, Bitmap bitmap, boolean shareFriends) {
        // Sends a link card to WeChat. shareFriends chooses the timeline scene when true and a
        // chat session when false.
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        // An empty or null title falls back to the app name string.
        msg.title = TextUtils.isEmpty(title) ? StringUtil.getResourceString(R.string.app_name) : title;
        msg.description = description;
        if (bitmap == null)
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share);
        msg.setThumbImage(ImageUtil.compressImageToTargetSize(bitmap, 32)); // 图片小于32k
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id. Unlike
        // sendMessage, the result of sendReq is discarded here.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = shareFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * 加水印后分享图片到微信
     */
    public boolean shareImage(Bitmap bitmap, boolean shareFriends) {
        // The watermark is added first, and the result is compressed with a target of 500. The
        // thumbnail is then made from that watermarked, compressed bitmap.
        WXMediaMessage msg = new WXMediaMessage();
        WXImageObject imageObject = new WXImageObject();
        bitmap = BitmapUtil.addImageWaterMark(bitmap,R.drawable.watermark,255,85);
        bitmap = ImageUtil.compressImageToTargetSize(bitmap, 500);
        imageObject.imageData = WechatUtil.bmpToByteArray(bitmap, false);
        msg.mediaObject = imageObject;
        setThumb(msg, bitmap);
        // Logs the thumbnail length and the image data length. The thumbnail length shows as 0
        // when setThumb left thumbData unset.
        Logger.getInstance().info("wxmg", "  " + (msg.thumbData == null ? 0 : msg.thumbData.length) + "    imgdata   " + imageObject.imageData.length);
        return sendMessage(msg, shareFriends);
    }

    /**
     * 分享图片到微信，缩略图取自原图
     */
    public boolean shareBitmap(Bitmap bitmap, boolean shareFriends) {
        // Only the full image is compressed. The thumbnail is made from the original bitmap passed
        // in, and no watermark is applied.
        WXMediaMessage msg = new WXMediaMessage();
        WXImageObject imageObject = new WXImageObject();
        imageObject.imageData = WechatUtil.bmpToByteArray(ImageUtil.compressImageToTargetSize(bitmap, 500), false);
        msg.mediaObject = imageObject;
        setThumb(msg, bitmap);
        Logger.getInstance().info("wxmg", "  thumbData长度:" + (msg.thumbData == null ? 0 : msg.thumbData.length) + "    imgdata长度:   " + imageObject.imageData.length);
        return sendMessage(msg, shareFriends);
    }

    private void setThumb(WXMediaMessage msg, Bitmap bitmap) {
        // Scales the bitmap to a thumbSize by thumbSize square, then compresses it with a target
        // of 32.
        Bitmap thumbbitmap = ImageUtil.compressImageToTargetSize(ImageUtil.ScaleBitmap(bitmap,thumbSize,thumbSize,true), 32);
        // If scaling or compression yields nothing usable, thumbData stays unset and the message
        // is still sent without a thumbnail.
        if (thumbbitmap == null || thumbbitmap.isRecycled()) {
            return;
        }
        msg.thumbData = WechatUtil.bmpToByteArray(thumbbitmap, false);
    }


    /**
     * Returns whatever IWXAPI.sendReq reports for the request. The scene is chosen the same way as
     * in shareWebpage.
     */
    private boolean sendMessage(WXMediaMessage msg, boolean shareFriends) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = shareFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return wxApi.sendReq(req);
    }

    public boolean isWxInstalled() {
        return wxApi.isWXAppInstalled();
    }

    public boolean isWxApiSupported() {
        // True when the installed WeChat reports an API level at least equal to the OpenSDK's
        // TIMELINE_SUPPORTED_SDK_INT constant.
        return wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT;
    }

    /**
     * Each ShareSDK outcome becomes a handler message, so one place decides which toast to show.
     */
    private PlatformActionListener platformListener = new PlatformActionListener() {

        public void onError(Platform platform, int action, Throwable t) {
            // 操作失败的处理代码
            if (t != null) {
                // The raw error message and action code are shown right away. The generic failure
                // toast from the handler follows it.
                ToastUtil.showToastShort(t.getMessage() + "  code  >>>  " + action);
            }
            handler.sendEmptyMessage(ERROR);
        }

        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> res) {
            // 分享成功的处理代码
            EventBus.getDefault().post(new SavePicEvent());
            handler.sendEmptyMessage(COMPLETE);
        }

        public void onCancel(Platform platform, int action) {
            // 取消分享的处理代码
            handler.sendEmptyMessage(CANCEL);
        }

    };
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case COMPLETE:
                    ToastUtil.showToastShort(R.string.toast_share_success);
                    break;
                case ERROR:
                    // Any error, whichever platform raised it, clears the stored Sina Weibo
                    // account through removeAccount(true).
                    final Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                    if (platform != null) {
                        platform.removeAccount(true);
                    }
                    ToastUtil.showToastShort(R.string.toast_share_failed);
                    break;
                case CANCEL:
                    ToastUtil.showToastShort(R.string.toast_share_cancel);
                    break;
            }
            // Returning false tells the Handler.Callback contract that the message was not fully
            // consumed.
            return false;
        }
    });
    /**
     * The three message codes only need to differ from each other, because handleMessage switches
     * on them.
     */
    private final static int COMPLETE = 0x04;
    private final static int ERROR = 0x03;
    private final static int CANCEL = 0x05;

    /**
     * Receives the result of a path or bitmap lookup. The path methods call it synchronously,
     * while loadShareBitmap calls it from a Glide listener.
     */
    public interface PathCallback<T> {
        void onResult(T data);
    }
}
