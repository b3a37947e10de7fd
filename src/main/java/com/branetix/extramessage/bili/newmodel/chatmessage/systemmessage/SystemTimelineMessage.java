/*
 * System message of type SYSTEM_TIMELINE that carries, besides its per-language text from the base
 * class, a photoid string with plain accessors.
 */
package com.branetix.extramessage.bili.newmodel.chatmessage.systemmessage;

import com.branetix.extramessage.bili.newmodel.IMessage;

public class SystemTimelineMessage extends SystemBaseMessage {

    private String photoid;


    public SystemTimelineMessage() {
        setType(IMessage.MessageType.SYSTEM_TIMELINE);
    }

    public String getPhotoid() {
        return photoid;
    }

    public void setPhotoid(String photoid) {
        this.photoid = photoid;
    }
}
