package com.branetix.extramessage.bili.busevents;

/** Result of syncing the purchase records with the server. */
public interface CallToUnlockEvent {
    /** @param response the server's raw reply */
    void unlock(String response);

    void failToUnlock();
}
