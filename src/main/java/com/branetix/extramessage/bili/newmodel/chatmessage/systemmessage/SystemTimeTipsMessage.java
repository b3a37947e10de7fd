package com.branetix.extramessage.bili.newmodel.chatmessage.systemmessage;

import com.branetix.extramessage.bili.newmodel.IMessage;

/** Run-time tip showing when the character came back after being offline; time in ms. */
public class SystemTimeTipsMessage extends SystemBaseMessage {

    private long time;

    public SystemTimeTipsMessage() {
        setType(IMessage.MessageType.SYSTEM_TIME_TIPS);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
