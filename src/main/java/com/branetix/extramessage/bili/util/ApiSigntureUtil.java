/*
 * Signs a parameter map by sorting the names, joining the non-empty pairs, appending the key and
 * taking an upper-case MD5 through MD5Util. The caller's map is changed: a "nonce" entry holding
 * the current time in milliseconds is added, so the map must be mutable and afterwards carries the
 * nonce that was signed. A separate MessageDigest path hashes a string to lowercase hex through
 * byte2hex.
 */
package com.branetix.extramessage.bili.util;

import android.text.TextUtils;

import com.branetix.extramessage.bili.define.AppConfig;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 签名算法：
 * 将api请求带的参数，按照参数名进行升序排列，然后按照 参数名=参数值 的格式进行 & 拼接起来，最后在末尾拼上 &key= 密钥
 * 对拼接好的字符串进行md5运算之后再转为大写
 */
public class ApiSigntureUtil {

    public static final String TAG = "ApiSigntureUtil";
    private static final String KEY = AppConfig.getContactKey();


    public static String getApiSignture(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return null;
        }
        params.put("nonce", String.valueOf(System.currentTimeMillis()));// 增加随机数
        List<String> paramNames = new ArrayList<>();
        paramNames.addAll(params.keySet());
        Collections.sort(paramNames);//按照参数名进行升序排列
        StringBuilder paramvalue = new StringBuilder();
        for (int i = 0; i < paramNames.size(); i++) {
            String paramName = paramNames.get(i);
            String value = params.get(paramName);
            // Empty values are skipped. With sorted names a=1 and b="", the loop writes "a=1&" and
            // then skips b, leaving a trailing &; the check below finds it and adds no second one,
            // giving "a=1&key=...".
            if (!StringUtil.noEmpty(value)) {
                continue;
            }
            paramvalue.append(paramName);//参数拼接
            paramvalue.append("=");
            paramvalue.append(value);

            if (i != paramNames.size() - 1) {
                paramvalue.append("&");
            }
        }

        // If every value was skipped, the builder is empty and lastIndexOf returns -1, which
        // equals length-1. No & is added, so the signed text is just "key=" plus the key.
        if (paramvalue.lastIndexOf("&") != paramvalue.length() - 1) {
            //防止重复加 & 符号
            paramvalue.append("&");
        }
        //拼密钥
        paramvalue.append("key=" + KEY);
        Logger.getInstance().info(TAG, "sign before >>>  " + paramvalue.toString().replace("key=" + KEY, "key=***"));
        //md5加密
        String signStr = MD5Util.MD5(paramvalue.toString()).toUpperCase();
        return signStr;
    }

    private static String signParams(String str) {

        if (TextUtils.isEmpty(str)) {
            Logger.getInstance().error(TAG, "api签名内容为空");
            return null;
        }
        String signStr = encryptByMD5(str).toUpperCase();
        return signStr;
    }


    /**
     * getBytes uses the platform default charset, so non-ASCII input can hash differently under
     * different charsets.
     */
    public static String encryptByMD5(String str) {
        byte[] secretBytes = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            secretBytes = md.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String md5code = byte2hex(secretBytes);
        return md5code;
    }


    /**
     * Masking with 0xFF maps a negative byte such as -16 to 240, which gives "f0". Single-digit
     * results are left-padded, so 10 becomes "0a" and each byte yields exactly two characters.
     */
    private static String byte2hex(byte[] bytes) { // 二进制转十六进制
        String hash = "";
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            String hex = Integer.toHexString(b);
            if (hex.length() == 1) {
                hash = hash + "0" + hex;
            } else {
                hash = hash + hex;
            }
        }
        return hash;
    }

}
