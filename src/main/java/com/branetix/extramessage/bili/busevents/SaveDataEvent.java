package com.branetix.extramessage.bili.busevents;

/** Asks the chat screen to save all daily lists. */
public class SaveDataEvent {
}
