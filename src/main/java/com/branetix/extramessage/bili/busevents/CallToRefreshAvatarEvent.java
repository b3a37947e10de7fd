package com.branetix.extramessage.bili.busevents;

/** Asks screens to redraw the character avatar. */
public class CallToRefreshAvatarEvent {
}
