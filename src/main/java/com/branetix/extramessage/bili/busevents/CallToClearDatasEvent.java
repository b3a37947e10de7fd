package com.branetix.extramessage.bili.busevents;

/** Asks the chat screen to save the dictionary and reset the daily log. */
public class CallToClearDatasEvent {
}
