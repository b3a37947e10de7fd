/*
 * Abstract base grouping user-sent chat messages under BaseChatMessage; it adds no members.
 */
package com.branetix.extramessage.bili.newmodel.chatmessage.usermessage;

import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;

public abstract class UserBaseMessage extends BaseChatMessage {}
