package com.branetix.extramessage.bili.newmodel.chatmessage.mikomessage;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branetix.extramessage.bili.newmodel.IMessage;

import java.util.HashMap;

/** A photo the character sends; photoid names the picture, contents holds one text per language. */
public class MikoPhotoMessage extends MikoBaseMessage {

    private HashMap<IMessage.Language, String> contents = new HashMap<>();

    private String photoid;

    public MikoPhotoMessage() {
        setType(IMessage.MessageType.MIKO_PHOTO);
    }

    /** Missing or empty text falls back to ZH_CN. */
    @Override
    public String getContents(IMessage.Language language) {
        String content = contents.get(language);
        return TextUtils.isEmpty(content) ? contents.get(IMessage.Language.ZH_CN) : content;
    }

    @Override
    public void setContents(IMessage.Language language, @NonNull String contents) {
        this.contents.put(language, contents);
    }

    public String getPhotoid() {
        return photoid;
    }
}
