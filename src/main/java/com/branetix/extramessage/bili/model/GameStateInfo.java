/*
 * A plain serializable holder for one story's display state: its state code, name, icon resource,
 * empty-chapter tip, story id, success and failure ending counts, gift voucher flag and chapter
 * title. It has no logic of its own. GameSelectInfo reads its story id to choose an entry type.
 */
package com.branetix.extramessage.bili.model;

import java.io.Serializable;

/**
 * 游戏状态，包含了外部的设定数据
 */

public class GameStateInfo implements Serializable {

    /**
     * 游戏状态
     */
    private int gameState;
    /**
     * 每一期故事的名称
     */
    private String storyName;
    /**
     * 资源图标
     */
    private int resourceId;
    /**
     * 空提示语
     */
    private String emptyChapterTips;
    /**
     * 故事编号
     */
    private String storyid;
    /**
     * 剧集最终结局：成功
     */
    private int successCount;
    /**
     * 剧集最终结局：失败
     */
    private int failedCount;
    /**
     * 是否已激活送的礼券
     */
    private boolean isGiftCodeActived;
    /**
     * 章节名
     * 如：未读章节 ，当前章节： 第X章
     */
    private String chapterTitle;

    /**
     * The state is an int code whose meanings are not defined in this class; it is 0 until set.
     */
    public int getGameState() {
        return gameState;
    }

    public void setGameState(int gameState) {
        this.gameState = gameState;
    }

    public String getStoryName() {
        return storyName;
    }

    public void setStoryName(String storyName) {
        this.storyName = storyName;
    }

    /**
     * Holds an Android resource id; the default 0 is not a valid resource, so it must be set
     * before being shown.
     */
    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getEmptyChapterTips() {
        return emptyChapterTips;
    }

    public void setEmptyChapterTips(String emptyChapterTips) {
        this.emptyChapterTips = emptyChapterTips;
    }

    public String getStoryid() {
        return storyid;
    }

    public void setStoryid(String storyid) {
        this.storyid = storyid;
    }

    /**
     * Both ending counts default to 0 and are stored as given, with no check for negative values.
     */
    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    /**
     * The getter and setter follow the JavaBean boolean form, isGiftCodeActived and
     * setGiftCodeActived.
     */
    public boolean isGiftCodeActived() {
        return isGiftCodeActived;
    }

    public void setGiftCodeActived(boolean giftCodeActived) {
        isGiftCodeActived = giftCodeActived;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }
}
