/*
 * Abstract base grouping the Miko chat messages under BaseChatMessage; it adds no members.
 */
package com.branetix.extramessage.bili.newmodel.chatmessage.mikomessage;

import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;

public abstract class MikoBaseMessage extends BaseChatMessage {
}
