package com.branetix.extramessage.bili.busevents;

/** Posted (sticky) when a save file failed its owner check and was deleted. */
public class SaveDataAuthFailedEvent {
    private final String tips;

    public SaveDataAuthFailedEvent(String tips) {
        this.tips = tips;
    }

    public String getTips() {
        return tips;
    }
}
