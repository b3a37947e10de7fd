// Stand-in for the platform SDK's (com.obratix.android) configuration values.
package com.obratix.android.model;

public class SdkConfig {
    public static String appId, channel, serverId, merchantId, key, appKey, gameKey, sdkTag, wechatAppId;
    // App ids whose pay page answers a repeated url by going back; none here.
    public static String repeatUrlBackAppId1, repeatUrlBackAppId2;
    public static boolean useDarkIcon;
}
