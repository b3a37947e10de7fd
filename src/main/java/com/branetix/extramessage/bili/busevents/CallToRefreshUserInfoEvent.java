package com.branetix.extramessage.bili.busevents;

/** Posted after the player's profile changed. */
public class CallToRefreshUserInfoEvent {
}
