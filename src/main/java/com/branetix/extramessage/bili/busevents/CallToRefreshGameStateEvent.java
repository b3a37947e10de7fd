package com.branetix.extramessage.bili.busevents;

/** Asks screens to reload the chapter states. */
public class CallToRefreshGameStateEvent {
}
