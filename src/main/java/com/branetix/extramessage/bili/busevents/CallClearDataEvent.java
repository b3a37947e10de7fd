package com.branetix.extramessage.bili.busevents;

/** Asks the chat screen to save the dictionary and clear the daily log, photos and feed avatars. */
public class CallClearDataEvent {
}
