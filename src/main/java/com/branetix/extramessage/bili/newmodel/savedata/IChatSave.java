/*
 * Contract for one saved chat record: its id, display timestamp, message type and language, each
 * with a getter and setter.
 */
package com.branetix.extramessage.bili.newmodel.savedata;

import android.support.annotation.NonNull;

import com.branetix.extramessage.bili.newmodel.IMessage;

public interface IChatSave {

    String getId();

    void setId(@NonNull String id);

    void setShowTime(long timestamp);

    long getShowTime();

    IMessage.MessageType getType();

    void setType(IMessage.MessageType type);

    IMessage.Language getLanguage();

    void setLanguage(IMessage.Language language);

}
