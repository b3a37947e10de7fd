/*
 * Plain serializable holder for a playback snapshot: the subtitle lines on screen, the remaining
 * lines, the chapter, the story id and a progress flag. Getters and setters only store and return
 * references, with no copying and no checks.
 */
package com.branetix.extramessage.bili.model.savedata;

import com.branetix.extramessage.bili.model.Chapter;
import com.branetix.extramessage.bili.model.SubtitleLine;
import com.branetix.extramessage.bili.newmodel.savedata.BaseSaveModel;

import java.io.Serializable;
import java.util.List;

/**
 * 保存数据：
 * 1、 当前播放章节剧情
 * 2、 当前播放故事内容
 */
public class BeginData extends BaseSaveModel implements Serializable{

    /**
     * Kept separate from restSubtitleLines, which holds the remaining lines.
     */
    private List<SubtitleLine> currentSubtitleLine;

    private List<SubtitleLine> restSubtitleLines;

    private Chapter chapter;

    private String storyid;

    /**
     * Starts false, so a snapshot built without calling setGameProgress reads as not game
     * progress.
     */
    private boolean isGameProgress = false;

    public boolean isGameProgress() {
        return isGameProgress;
    }

    public void setGameProgress(boolean gameProgress) {
        isGameProgress = gameProgress;
    }

    public List<SubtitleLine> getCurrentSubtitleLine() {
        return currentSubtitleLine;
    }

    public void setCurrentSubtitleLine(List<SubtitleLine> currentSubtitleLine) {
        this.currentSubtitleLine = currentSubtitleLine;
    }

    public List<SubtitleLine> getRestSubtitleLines() {
        return restSubtitleLines;
    }

    public void setRestSubtitleLines(List<SubtitleLine> restSubtitleLines) {
        this.restSubtitleLines = restSubtitleLines;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public String getStoryid() {
        return storyid;
    }

    public void setStoryid(String storyid) {
        this.storyid = storyid;
    }
}
