package com.branetix.extramessage.bili.busevents;

/**
 * With isSwitch the chat changes to story storyid and starts it over; without it the current story is
 * cut back to the message whose id storyid holds.
 */
public class ChangeChapterEvent {
    private final String storyid;
    private final boolean isSwitch;

    public ChangeChapterEvent(String storyid) {
        this(storyid, false);
    }

    public ChangeChapterEvent(String storyid, boolean isSwitch) {
        this.storyid = storyid;
        this.isSwitch = isSwitch;
    }

    public String getStoryid() {
        return storyid;
    }

    public boolean isSwitch() {
        return isSwitch;
    }
}
