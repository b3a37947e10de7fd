/*
 * Exposes the native library through the single enum instance. Most methods forward to a static
 * native method on EXUtil and return its result unchanged. decryptOREncry and decryptImage first
 * screen out empty input, and registerCatchErrorHandler only stores a Java object in EXUtil. init
 * returns the boolean from EXUtil.initLib, which its doc comment describes as loading the native
 * library.
 */
package com.branetix.exnative;

import android.content.Context;

/**
 * A one-constant enum, so INSTANCE is the only object and the JVM creates it during class
 * initialisation.
 */
public enum ExtraMessageNativeManager {
    INSTANCE;

    public boolean init(Context context) {
        return EXUtil.initLib(context);
    }

    public String auth(String token) {
        return EXUtil.getAuthString(token);
    }

    public String getDesPW() {
        return EXUtil.getDESPW();
    }

    public String getTag() {
        return EXUtil.getTag();
    }

    public byte[] decryptOREncry(byte[] input) {
        // Null or zero-length input returns null without calling native code, so callers must
        // handle a null result; for example, new byte[0] gives null.
        if (input == null || input.length == 0) {
            return null;
        }
        return EXUtil.getDecryptByteArray(input);
    }

    public byte[] decryptImage(byte[] input) {
        // Same guard as decryptOREncry: empty or null image bytes give null rather than a native
        // call.
        if (input == null || input.length == 0) {
            return null;
        }
        return EXUtil.getDecryptImageArray(input);
    }

    /**
     * 异常拦截类
     */
    public interface CatchErrorHandler {

    }

    /**
     * 注册异常拦截处理类
     *
     * @param errorHandler 异常拦截处理类
     */
    public void registerCatchErrorHandler(
            CatchErrorHandler errorHandler) {
        // Only stores the handler in EXUtil's static field, so a later registration replaces an
        // earlier one.
        EXUtil.setErrorHandler(errorHandler);
    }

    /**
     * EXMessageContact Key
     *
     * @return Key
     */
    public String getEXMContactKey() {
        return EXUtil.getEXMContactKey();
    }

    /**
     * Wechat Key
     *
     * @return Key
     */
    public String getWechatKey() {
        return EXUtil.getWechatKey();
    }

    /**
     * QQ Key
     *
     * @return Key
     */
    public String getQQKey() {
        return "";
    }

    /**
     * Aliyun Baichuan Key
     *
     * @return Key
     */
    public String getAliBaiChuanKey() {
        return EXUtil.getAliBaiChuanKey();
    }

    /**
     * ShareSDK Key
     * @return Key
     */
    public String getShareSDKKey() {
        return EXUtil.getShareSDKKey();
    }
    /**
     * TapDB Key
     * @return Key
     */
    public String getTapDBKey() {
        return EXUtil.getTapDBKey();
    }
}
