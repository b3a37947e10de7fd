package com.branetix.exnative;

import android.content.Context;

/**
 * Bridge to the native library. Every method but setErrorHandler is native, so their names and
 * signatures must stay as the library binds them.
 */
public class EXUtil {

    /**
     * Holds only the most recently registered handler. A later call replaces it, and null is
     * stored as given.
     */
    private static ExtraMessageNativeManager.CatchErrorHandler errorHandler;

    /**
     * 加载native库
     *
     * @param context 上下文
     * @return 初始化结果
     */
    public static native boolean initLib(Context context);

    /**
     * 获取认证字符串
     *
     * @param token token值
     * @return 认证字符串
     */
    public static native String getAuthString(String token);

    /**
     * 获取DES对应的PW
     *
     * @return DES对应pw
     */
    public static native String getDESPW();

    /**
     * 获取TAG
     *
     * @return TAG
     */
    public static native String getTag();

    /**
     * 解密数据
     * 同时也可以加密
     *
     * @param input 数据
     * @return 处理后的数据
     */
    public static native byte[] getDecryptByteArray(byte[] input);

    /**
     * 解码图片
     *
     * @param input 图片流
     * @return 解码后图片流
     */
    public static native byte[] getDecryptImageArray(byte[] input);

    /**
     * 注册Error 处理机制
     *
     * @param errorHandler 注册异常处理类
     */
    public static void setErrorHandler(
            ExtraMessageNativeManager.CatchErrorHandler errorHandler) {
        EXUtil.errorHandler = errorHandler;
    }

    /**
     * 获取EXMContact Key
     * @return key
     */
    public static native String getEXMContactKey();

    /**
     * 获取wechat Key
     * @return key
     */
    public static native String getWechatKey();

    /**
     * 获取Baichuan Key
     * @return key
     */
    public static native String getAliBaiChuanKey();

    /**
     * 获取ShareSDK Key
     * @return key
     */
    public static native String getShareSDKKey();

    /**
     * 获取TapDB Key
     * @return key
     */
    public static native String getTapDBKey();
}
