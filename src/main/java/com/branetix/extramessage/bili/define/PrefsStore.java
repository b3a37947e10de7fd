/*
 * Static wrapper over the single private preferences file "extramessage_prefs". Each call fetches
 * that file through EXmsgApp's context, so the app context must be ready before first use. Writes
 * use apply, which updates memory at once and saves to disk in the background, so a read right
 * after a write in this process sees the new value.
 */
package com.branetix.extramessage.bili.define;

import android.content.Context;
import android.content.SharedPreferences;

import com.branetix.extramessage.bili.base.EXmsgApp;

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 */
public class PrefsStore {

    /**
     * Looked up on each call rather than cached; the framework returns the same instance for the
     * same name.
     */
    private static SharedPreferences prefs() {
        return EXmsgApp.getContext().getSharedPreferences("extramessage_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** Stores the value under its own type; other objects are stored as their text. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // Types are tested in turn. Null and unlisted types fall to the string branch, so a Double
        // 1.5 is stored as the text "1.5" and must be read back with getString.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Putting a null string removes the key, so a null value behaves like remove.
            editor.putString(key, value == null ? null : value.toString());
        }
        // One apply per call, so each put writes its value in a single edit.
        editor.apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
