// Stand-in for Umeng analytics: records events in memory.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    public static final List<String> events = new ArrayList<>();

    public enum EScenarioType { E_UM_GAME }

    public static void onEvent(Context context, String eventId) {
        // Kept only in this list; Umeng uploads events.
        events.add("event " + eventId);
    }

    public static void reportError(Context context, Throwable error) {
        events.add("error " + error);
    }
}
