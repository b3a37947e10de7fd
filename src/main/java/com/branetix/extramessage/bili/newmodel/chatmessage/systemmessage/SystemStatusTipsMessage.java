/*
 * System message whose type is set to SYSTEM_STATUS_TIPS on construction; its text comes from
 * SystemBaseMessage.
 */
package com.branetix.extramessage.bili.newmodel.chatmessage.systemmessage;

import com.branetix.extramessage.bili.newmodel.IMessage;

public class SystemStatusTipsMessage extends SystemBaseMessage {

    public SystemStatusTipsMessage() {
        setType(IMessage.MessageType.SYSTEM_STATUS_TIPS);
    }

}
