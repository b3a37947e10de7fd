package com.branetix.extramessage.bili.newmodel.chatmessage.choice;

import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;

/**
 * 选择类型消息基类
 */

public abstract class ChoiceBaseMessage extends BaseChatMessage {


}
