/*
 * Holds the text of one user message per language, typed USER_TEXT, along with an option id that
 * stays -1 until set. Unlike the Miko and system messages, reads have no ZH_CN fallback. A bulk
 * set copies entries into the existing map instead of replacing it.
 */
package com.branetix.extramessage.bili.newmodel.chatmessage.usermessage;

import android.support.annotation.NonNull;

import com.branetix.extramessage.bili.newmodel.IMessage;

import java.util.HashMap;

public class UserTextMessage extends UserBaseMessage {
    private int optionid = -1;
    private HashMap<IMessage.Language, String> contents = new HashMap<>();

    public UserTextMessage() {
        setType(IMessage.MessageType.USER_TEXT);
    }

    @Override
    public String getContents(IMessage.Language language) {
        if (checkContentsMapValided()) {
            // A language with no entry yields null here.
            return contents.get(language);
        }
        return "";
    }

    @Override
    public void setContents(IMessage.Language language, @NonNull String contents) {
        if (checkContentsMapValided()) {
            this.contents.put(language, contents);
        }
    }

    public void setContents(HashMap<IMessage.Language, String> contents) {
        // A null argument leaves the current entries untouched; otherwise the old entries are
        // cleared first, so no stale language remains.
        if (contents != null && checkContentsMapValided()) {
            this.contents.clear();
            this.contents.putAll(contents);
        }
    }

    public int getOptionid() {
        return optionid;
    }

    public void setOptionid(int optionid) {
        this.optionid = optionid;
    }


    private boolean checkContentsMapValided() {
        return contents != null;
    }

}
