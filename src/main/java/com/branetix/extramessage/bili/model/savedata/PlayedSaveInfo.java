/*
 * Per-story play record: a set of chapter ids already played, plus completion and failure
 * counters, with a flag that stays true until either counter is set.
 */
package com.branetix.extramessage.bili.model.savedata;

import com.branetix.extramessage.bili.newmodel.savedata.BaseSaveModel;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class PlayedSaveInfo extends BaseSaveModel implements Serializable {

    private String storyid;
    /**
     * Starts as an empty HashSet, and adding an id twice keeps one entry. Setting it to null makes
     * contains and addPlayedChapterid throw NullPointerException.
     */
    private Set<String> playedChapterid;
    private int compeleteCount;
    private int failedCount;

    /**
     * Cleared by setCompeleteCount or setFailedCount even when the value set is zero. It therefore
     * marks whether the counts were ever assigned, not whether they are non-zero.
     */
    private boolean initialize = true;

    public PlayedSaveInfo(){
        playedChapterid = new HashSet<>();
    }

    public String getStoryid() {
        return storyid;
    }

    public void setStoryid(String storyid) {
        this.storyid = storyid;
    }

    public Set<String> getPlayedChapterid() {
        return playedChapterid;
    }

    public void setPlayedChapterid(Set<String> playedChapterid) {
        this.playedChapterid = playedChapterid;
    }

    public boolean contains(String chapterid){
        return playedChapterid.contains(chapterid);
    }

    public void addPlayedChapterid(String id) {
        this.playedChapterid.add(id);
    }


    public int getCompeleteCount() {
        return compeleteCount;
    }

    public void setCompeleteCount(int compeleteCount) {
        this.compeleteCount = compeleteCount;
        initialize = false;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
        initialize = false;
    }

    public boolean isInitialize() {
        return initialize;
    }

    public void setInitialize(boolean initialize) {
        this.initialize = initialize;
    }
}
