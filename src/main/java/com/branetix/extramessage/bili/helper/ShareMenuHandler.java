/*
 * Connects a SharePopup to a ShareHelper: the constructor registers this object as the popup's
 * listener, and each popup choice builds share text from string resources and a fixed link, then
 * passes it to the helper. The QQ and QZone routes register platform info with ShareSDK and share
 * at once. The two WeChat routes first check WeChat availability, then load a share bitmap
 * asynchronously and share a webpage from its callback. Weibo obtains an image path asynchronously
 * and builds a OnekeyShare whose text is trimmed to a length limit.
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
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.widget.popup.ShareListener;
import com.branetix.extramessage.bili.widget.popup.SharePopup;

import java.util.HashMap;

public class ShareMenuHandler implements ShareListener {
	private SharePopup popup;
	private Context context;
	private ShareHelper shareManager;

	public ShareMenuHandler(Activity context) {
		this.context = context;
		this.shareManager = ShareHelper.create(context);
		popup = new SharePopup(context);
		popup.setListener(this);
	}

	public void showPopup(){
		popup.showPopupWindow();
	}

	@Override
	public void shareToQq() {
		// Platform info has to be registered with ShareSDK before share, because the helper's QQ
		// share relies on it.
		ShareSDK.setPlatformDevInfo(QQ.NAME, AppConfig.getQqLoginConfig());
		final String title = StringUtil.getResourceString(R.string.share_app_name);
		final String content = StringUtil.getResourceStringAndFormat(R.string.share_message, new Object[]{"http://share.example/yuyue/"});
		final String sitename = StringUtil.getResourceString(R.string.share_site);
		shareManager.share(title, content, 0, sitename, "http://share.example/yuyue/",
				QQ.NAME, true, true);
	}

	@Override
	public void shareToQzone() {

		ShareSDK.setPlatformDevInfo(QQ.NAME, AppConfig.getQqPushConfig());
		final String title = StringUtil.getResourceString(R.string.share_app_name);
		final String content = StringUtil.getResourceStringAndFormat(R.string.share_message, new Object[]{"http://share.example/yuyue/"});
		final String sitename = StringUtil.getResourceString(R.string.share_site);
		shareManager.share(title, content, 0, sitename, "http://share.example/yuyue/", QZone.NAME,
				true, true);
	}

	@Override
	public void shareToWechat() {
		// The failure toast appears only when both checks fail; either one passing lets the share
		// go ahead, while the moments route below requires the install check alone.
		if (!shareManager.isWxInstalled() && !shareManager.isWxApiSupported()) {
			ToastUtil.showToastShort(StringUtil.getResourceString(R.string.share_wechat_fail));
		} else {
			// The share runs inside the bitmap callback, so nothing is sent until the image has
			// loaded; this path passes false to shareWebpage where the moments path passes true.
			shareManager.loadShareBitmap(0, new ShareHelper.PathCallback<Bitmap>() {
				@Override
				public void onResult(Bitmap param) {
					final String title = StringUtil.getResourceString(R.string.share_app_name);
					final String content = StringUtil.getResourceStringAndFormat(R.string.share_message, new Object[]{"http://share.example/yuyue/"});
					final String sitename = StringUtil.getResourceString(R.string.share_site);
					shareManager.shareWebpage("http://share.example/yuyue/", title, content, param,false);
				}
			});
		}
	}

	@Override
	public void shareToWechatMoments() {
		if (!shareManager.isWxInstalled()) {
			ToastUtil.showToastShort(R.string.share_wechat_fail);
		} else {
			shareManager.loadShareBitmap(0, new ShareHelper.PathCallback<Bitmap>() {
				@Override
				public void onResult(Bitmap param) {
					final String title = StringUtil.getResourceString(R.string.share_app_name);
					final String content = StringUtil.getResourceStringAndFormat(R.string.share_message, new Object[]{"http://share.example/yuyue/"});
					shareManager.shareWebpage("http://share.example/yuyue/", title, content, param, true);
				}
			});
		}
	}

	@Override
	public void shareToWeibo() {
		shareManager.getSharePath(0, new ShareHelper.PathCallback<String>() {
			@Override
			public void onResult(String param) {

				HashMap<String, Object> map = AppConfig.getWeiboConfig();

				ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, map);
				final OnekeyShare share = new OnekeyShare();
				share.setPlatform(SinaWeibo.NAME);
				// An empty path shares text only, without an image.
				if (!TextUtils.isEmpty(param)) {
					share.setImagePath(param);
				}
				//新浪微博的超链不能超过140字
				final String content = StringUtil.getResourceString(R.string.share_message);
				String text = " #\u5f02\u6b21\u5143\u901a\u8baf#";
				// The length budget counts content, tag and link together. Example: a total of 160
				// is 20 over, so the last 20 characters of content are cut; a total of 200 is 60
				// over, but the cut is capped at 30, leaving 170.
				int len = content.length() + text.length() + "http://share.example/yuyue/".length();
				int delete = 0;
				if (len > 140) {
					len = len - 140;
					delete = len > 30 ? 30 : len;
				}
				String weiboContent = content;
				if (delete > 0) {
					weiboContent = content.substring(0, content.length() - delete);
				}
				// The tag and link are appended after trimming, so only the resource message is
				// ever shortened.
				weiboContent += (text + "http://share.example/yuyue/");
				final String sitename = StringUtil.getResourceString(R.string.share_site);
				share.setSite(sitename);
				share.setSiteUrl("http://share.example/yuyue/");

				shareManager.showShare(share, weiboContent);
			}
		});
	}
}
