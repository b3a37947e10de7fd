package com.branetix.extramessage.bili.busevents;

/** Asks the current screen to offer the login. */
public class CallToShowLoginEvent {
}
