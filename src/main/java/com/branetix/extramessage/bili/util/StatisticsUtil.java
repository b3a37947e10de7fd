package com.branetix.extramessage.bili.util;

import com.branetix.extramessage.bili.base.EXmsgApp;
import com.umeng.analytics.MobclickAgent;

/**
 * Analytics events of the chapter screens.
 */
public class StatisticsUtil {

    /** Counts a tap on a story's chapter card. */
    public static void statisticsGameClickEvent(String storyId) {
        MobclickAgent.onEvent(EXmsgApp.getContext(), "game_click_" + storyId);
    }
}
