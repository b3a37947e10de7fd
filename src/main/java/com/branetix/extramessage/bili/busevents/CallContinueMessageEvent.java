package com.branetix.extramessage.bili.busevents;

/** Asks the chat screen to resume the message chain after a purchase. */
public class CallContinueMessageEvent {
}
