// Stand-in for ShareSDK's QZone platform: its name, by which ShareSDK.getPlatform finds it.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
