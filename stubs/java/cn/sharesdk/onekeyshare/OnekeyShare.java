// Stand-in for ShareSDK's one-key share: no share target app is installed here, so a share ends in
// the callback's onError (a named platform) or onCancel (the platform list), on the main thread.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {
    private static final int ACTION_SHARE = 9;
    /** What the last share handed on (title, text, imagePath ...), as the share target would get it. */
    public static HashMap<String, Object> lastShare;
    private final HashMap<String, Object> params = new HashMap<>();
    private PlatformActionListener callback;
    private String platform;

    public void setTitle(String v) { params.put("title", v); }
    public void setText(String v) { params.put("text", v); }
    public void setTitleUrl(String v) { params.put("titleUrl", v); }
    public void setSite(String v) { params.put("site", v); }
    public void setSiteUrl(String v) { params.put("siteUrl", v); }
    public void setImageUrl(String v) { params.put("imageUrl", v); }
    public void setImagePath(String v) { params.put("imagePath", v); }
    public void setSilent(boolean v) { params.put("silent", v); }
    public void disableSSOWhenAuthorize() { params.put("disableSSO", true); }
    public void setPlatform(String name) { platform = name; }
    public void setCallback(PlatformActionListener l) { callback = l; }

    public void show(Context context) {
        lastShare = new HashMap<>(params);
        final PlatformActionListener l = callback;
        final Platform p = platform == null ? null : ShareSDK.getPlatform(platform);
        if (l != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (p == null) l.onCancel(null, ACTION_SHARE);
                else l.onError(p, ACTION_SHARE, new Throwable(p.getName() + " 客户端未安装"));
            }
        });
    }
}
