package com.branetix.extramessage.bili.util;

import android.provider.Settings;
import android.text.TextUtils;

import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.define.PrefsStore;

import java.util.UUID;

/**
 * The guest id of this device: its Android id (a random one where the device has none), kept in the
 * preferences. Saves and their backups are named and checked by it, so a backup still matches after
 * the app is installed again.
 */
public class DeviceUtil {

    private static final String KEY = "guest_id";

    /** Makes the guest id on the first run. */
    public static void init() {
        getGuestIdentification();
    }

    public static String getGuestIdentification() {
        String id = PrefsStore.getString(KEY, null);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(EXmsgApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id) || id.length() < 13) {
                id = UUID.randomUUID().toString();
            }
            PrefsStore.putString(KEY, id);
        }
        return id;
    }

    /** The first 13 characters of the guest id, as shown in the developer tool. */
    public static String getShortIdentification() {
        return getGuestIdentification().substring(0, 13);
    }
}
