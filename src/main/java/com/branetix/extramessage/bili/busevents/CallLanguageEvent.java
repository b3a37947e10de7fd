package com.branetix.extramessage.bili.busevents;

/** Posted after the app language changed. */
public class CallLanguageEvent {
}
