package com.branetix.extramessage.bili.util;

import android.text.TextUtils;

import com.branetix.extramessage.bili.define.PrefsStore;

import java.util.UUID;

/**
 * The guest id of this installation: made once, then kept in the preferences.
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
            id = UUID.randomUUID().toString();
            PrefsStore.putString(KEY, id);
        }
        return id;
    }

    /** The first two blocks of the guest id, as shown in the developer tool. */
    public static String getShortIdentification() {
        return getGuestIdentification().substring(0, 13);
    }
}
