/*
 * Binds a chat message row by casting the bound object to BaseChatMessage and clearing its
 * needAnima flag, so binding any other type fails with a ClassCastException.
 */
package com.branetix.extramessage.bili.chat;

import android.view.View;

import com.branetix.extramessage.bili.base.baserecycleradapter.BaseViewHolder;
import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;

public class ChatMessageHolder extends BaseViewHolder {

    public ChatMessageHolder(View root, int maxBuffNum) {
        super(root, maxBuffNum);
    }

    @Override
    public void onBindData(Object dataBean, int position) {
        disableAnimation((BaseChatMessage) dataBean,position);
    }

    public void disableAnimation(BaseChatMessage item,int position) {
        item.setNeedAnima(false);
    }

}
