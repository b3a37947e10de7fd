package com.branetix.extramessage.bili.busevents;

/** Asks the gallery to save the shown picture. */
public class SavePicEvent {
}
