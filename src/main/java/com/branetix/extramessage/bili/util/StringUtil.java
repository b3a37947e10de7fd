package com.branetix.extramessage.bili.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.branetix.extramessage.bili.base.EXmsgApp;

/**
 * String helpers: emptiness checks, app strings and highlighted text.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean noEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /** True when none of the strings is empty. */
    public static boolean checkNoEmptyStrs(String... strs) {
        for (String s : strs) {
            if (TextUtils.isEmpty(s)) {
                return false;
            }
        }
        return true;
    }

    /** True when s equals one of the candidates. */
    public static boolean checkEquals(String s, String... candidates) {
        for (String c : candidates) {
            if (TextUtils.equals(s, c)) {
                return true;
            }
        }
        return false;
    }

    public static String getResourceString(int resId) {
        return EXmsgApp.getContext().getString(resId);
    }

    public static String getResourceStringAndFormat(int resId, Object... args) {
        return EXmsgApp.getContext().getString(resId, args);
    }

    public static String getResourceStringAndFormat(String format, Object... args) {
        return String.format(format, args);
    }

    /** The toast text for a server error code. */
    public static String formatExceptionTips(int errorCode) {
        return "出错了，请稍后重试(" + errorCode + ")";
    }

    /** text with every occurrence of keyWord in keyColor. */
    public static CharSequence highLightKeyWord(String keyWord, int keyColor, String text) {
        SpannableString span = new SpannableString(text);
        colorKeyWord(span, keyWord, keyColor);
        return span;
    }

    /** text in textColor, with every occurrence of keyWord in keyColor. */
    public static CharSequence highLightKeyWord(String keyWord, int textColor, int keyColor, String text) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(textColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorKeyWord(span, keyWord, keyColor);
        return span;
    }

    private static void colorKeyWord(SpannableString span, String keyWord, int color) {
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }
        String text = span.toString();
        for (int i = text.indexOf(keyWord); i >= 0; i = text.indexOf(keyWord, i + keyWord.length())) {
            span.setSpan(new ForegroundColorSpan(color), i, i + keyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
