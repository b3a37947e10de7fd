/*
 * Stores one option's text per language, together with the id of the message that follows it. Text
 * reads fall back to simplified Chinese.
 */
package com.branetix.extramessage.bili.newmodel.chatmessage.choice;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branetix.extramessage.bili.newmodel.IMessage;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 选择类型的消息中的话语模型
 * nextid 为用户选择这句话后对应的下一条消息id
 */

public class ChoiceTextModel implements Serializable {
    private HashMap<IMessage.Language, String> contents; //每一句话的内容
    private String nextid;

    public ChoiceTextModel() {
        if (contents == null)
            contents = new HashMap<>();
    }

    /**
     * Returns the text for the requested language, or the ZH_CN text when that is missing or
     * empty. For example, if only ZH_CN "好" is stored and EN is asked for, it returns "好". With
     * neither stored it returns null.
     */
    public String getContents(IMessage.Language language) {
        String contents = "";
        if (checkContentsMapValided())
            contents = this.contents.get(language);

        if (TextUtils.isEmpty(contents) && this.contents.containsKey(IMessage.Language.ZH_CN))
            contents = this.contents.get(IMessage.Language.ZH_CN);
        return contents;
    }

    /**
     * Does nothing if the map was replaced with null through setContents(HashMap).
     */
    public void setContents(IMessage.Language language, @NonNull String contents) {
        if (checkContentsMapValided())
            this.contents.put(language, contents);
    }

    public String getNextid() {
        return nextid;
    }

    /**
     * Unlike BaseChatMessage.setNextid, this stores null or empty values as given.
     */
    public void setNextid(String nextid) {
        this.nextid = nextid;
    }

    private boolean checkContentsMapValided() {
        return contents != null;
    }

    public HashMap<IMessage.Language, String> getContents() {
        return contents;
    }

    public void setContents(HashMap<IMessage.Language, String> contents) {
        this.contents = contents;
    }
}
