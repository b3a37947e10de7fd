/*
 * Abstract holder implementing IChatSave with plain fields for id, show time, message type and
 * language, shared by the concrete save records.
 */
package com.branetix.extramessage.bili.newmodel.savedata.chatsave;

import android.support.annotation.NonNull;

import com.branetix.extramessage.bili.newmodel.IMessage;
import com.branetix.extramessage.bili.newmodel.savedata.IChatSave;

public abstract class BaseChatSaveData implements IChatSave {
    private String id;
    /**
     * -1 marks a record whose show time has not been set; any timestamp passed to setShowTime
     * replaces it.
     */
    private long showTime = -1;
    /**
     * Type and language stay null until set.
     */
    private IMessage.MessageType type;
    private IMessage.Language language;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(@NonNull String id) {
        this.id = id;
    }

    @Override
    public void setShowTime(long showTime){
        this.showTime = showTime;
    }

    @Override
    public long getShowTime() {
        return showTime;
    }

    @Override
    public IMessage.MessageType getType() {
        return type;
    }

    @Override
    public void setType(IMessage.MessageType type) {
        this.type = type;
    }

    @Override
    public IMessage.Language getLanguage() {
        return language;
    }

    @Override
    public void setLanguage(IMessage.Language language) {
        this.language = language;
    }
}
