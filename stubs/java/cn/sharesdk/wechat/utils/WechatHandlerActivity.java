// Stand-in for ShareSDK's WeChat callback screen base. WeChat is not installed here, so no
// message from WeChat ever arrives at these hooks.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
