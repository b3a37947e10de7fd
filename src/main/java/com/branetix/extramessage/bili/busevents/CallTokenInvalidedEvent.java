package com.branetix.extramessage.bili.busevents;

/** Posted when the server reports the login token as no longer valid. */
public class CallTokenInvalidedEvent {
}
