// Stand-in for the TyrantDB game analytics tracker: records what it is told, in memory.
package com.zenlelix.tyrantdb;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TyrantdbGameTracker {
    /**
     * Each call appends one space-joined line, in call order, instead of reporting to the TyrantDB
     * service; the list is static and never cleared.
     */
    public static final List<String> events = new ArrayList<>();

    public enum TGTUserType { TGTTypeAnonymous }

    public enum TGTUserSex { TGTSexUnknown }

    public static void init(Context context, String appId, String channel, String gameVersion) {
        events.add("init " + appId + " " + channel + " " + gameVersion);
    }

    public static void setUser(String userId, TGTUserType type, TGTUserSex sex, int age, String name) {
        events.add("user " + userId + " " + type + " " + sex + " " + age + " " + name);
    }

    public static void onChargeSuccess(String orderId, String product, long amount, String currencyType,
                                       long virtualCurrencyAmount, String paymentType) {
        events.add("charge " + orderId + " " + product + " " + amount + " " + currencyType + " "
                + virtualCurrencyAmount + " " + paymentType);
    }

    public static void onResume(Activity activity) {
        events.add("resume " + activity.getClass().getSimpleName());
    }

    public static void onStop(Activity activity) {
        events.add("stop " + activity.getClass().getSimpleName());
    }
}
