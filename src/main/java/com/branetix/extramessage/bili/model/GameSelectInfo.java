/*
 * Describes one entry on the game selection screen: a main story state, an optional extra story
 * state, and texts for an empty entry. getItemType picks the entry's layout type from which of
 * these are present.
 */
package com.branetix.extramessage.bili.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 游戏模式选择控制类
 */
public class GameSelectInfo implements Serializable {
    /**
     * These four values are the only results getItemType returns.
     */
    public static final int TYPE_EMPTY = 18;
    public static final int TYPE_MAIN_ONLY = 16;
    public static final int TYPE_MAIN_WITH_EXTRA = 17;
    public static final int TYPE_NEW_MAIN = 19;
    private GameStateInfo mainStateInfo;
    private GameStateInfo extraStateInfo;
    private String emptyTips;
    private String emptyTitle;

    public GameStateInfo getMainStateInfo() {
        return mainStateInfo;
    }

    public void setMainStateInfo(GameStateInfo mainStateInfo) {
        this.mainStateInfo = mainStateInfo;
    }

    public GameStateInfo getExtraStateInfo() {
        return extraStateInfo;
    }

    public void setExtraStateInfo(GameStateInfo extraStateInfo) {
        this.extraStateInfo = extraStateInfo;
    }

    public String getEmptyTips() {
        return emptyTips;
    }

    public void setEmptyTips(String emptyTips) {
        this.emptyTips = emptyTips;
    }

    public String getEmptyTitle() {
        return emptyTitle;
    }

    public void setEmptyTitle(String emptyTitle) {
        this.emptyTitle = emptyTitle;
    }

    /**
     * && binds tighter than ||, so each clause checks mainStateInfo for null itself. Ids "3", "4"
     * and "5" win even when an extra state exists, and with no main state the result is TYPE_EMPTY
     * even if an extra state is set. For example, story id "2" with an extra state gives 17.
     */
    public int getItemType() {
        // 故事id为3、4、5的主线,返回新主线类型
        // 如果有附加剧情， 传出
        if (mainStateInfo != null && TextUtils.equals(mainStateInfo.getStoryid(), "5") ||
                mainStateInfo != null && TextUtils.equals(mainStateInfo.getStoryid(), "4") ||
                mainStateInfo !=null && TextUtils.equals(mainStateInfo.getStoryid(), "3")) {
            return TYPE_NEW_MAIN;
        } else if (mainStateInfo != null && extraStateInfo != null) {
            return TYPE_MAIN_WITH_EXTRA;
        } else if (mainStateInfo != null && extraStateInfo == null) {
            return TYPE_MAIN_ONLY;
        } else {
            return TYPE_EMPTY;
        }
    }
}
