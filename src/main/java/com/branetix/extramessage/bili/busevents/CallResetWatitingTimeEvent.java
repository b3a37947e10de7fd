package com.branetix.extramessage.bili.busevents;

/** Asks the chat screen to schedule the chain again from the given message. */
public class CallResetWatitingTimeEvent {
    private final String currentMessageId;

    public CallResetWatitingTimeEvent(String currentMessageId) {
        this.currentMessageId = currentMessageId;
    }

    public String getCurrentMessageId() {
        return currentMessageId;
    }
}
