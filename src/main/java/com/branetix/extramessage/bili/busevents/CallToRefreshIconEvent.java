package com.branetix.extramessage.bili.busevents;

import com.branetix.extramessage.bili.module.chapter.FeedsList;

import java.util.List;

/** Carries the unlocked feed avatars, one entry per chapter slot, to the chapter cards. */
public class CallToRefreshIconEvent {
    private final List<FeedsList> ras;

    public CallToRefreshIconEvent(List<FeedsList> ras) {
        this.ras = ras;
    }

    public List<FeedsList> getRas() {
        return ras;
    }
}
