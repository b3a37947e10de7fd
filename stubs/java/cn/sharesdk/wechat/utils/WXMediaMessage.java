// Stand-in for ShareSDK's WeChat message type handed to WechatHandlerActivity.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
}
