package com.branetix.extramessage.bili.busevents;

/** Asks the chat screen to redraw its list. */
public class CallToRefreshChatEvent {
}
