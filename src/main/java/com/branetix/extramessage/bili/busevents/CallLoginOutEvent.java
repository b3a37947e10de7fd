package com.branetix.extramessage.bili.busevents;

/** Posted after a logout; clear tells whether the local daily list is to be wiped too. */
public class CallLoginOutEvent {
    private final boolean clear;

    public CallLoginOutEvent() {
        this(true);
    }

    public CallLoginOutEvent(boolean clear) {
        this.clear = clear;
    }

    public boolean isClear() {
        return clear;
    }
}
