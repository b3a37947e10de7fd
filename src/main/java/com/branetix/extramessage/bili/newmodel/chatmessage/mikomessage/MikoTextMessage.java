/*
 * Holds the text of one Miko message keyed by language, plus the time spent typing it, and sets
 * its type to MIKO_TEXT on construction. Reads for one language fall back to the ZH_CN entry when
 * the requested one is empty. The whole map can be read or replaced by reference.
 */
package com.branetix.extramessage.bili.newmodel.chatmessage.mikomessage;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branetix.extramessage.bili.newmodel.IMessage;

import java.util.HashMap;

/**
 * Miko 的文字消息
 **/
public class MikoTextMessage extends MikoBaseMessage {

    private HashMap<IMessage.Language, String> contents;

    private long inputTime;//打字的时间

    public MikoTextMessage() {
        if (contents == null) {
            contents = new HashMap<>();
        }
        setType(IMessage.MessageType.MIKO_TEXT);
    }

    @Override
    public String getContents(IMessage.Language language) {
        // Lookup example: with only ZH_CN set, asking for another language gets null, which counts
        // as empty, so the ZH_CN text is returned; with neither entry present the result is null.
        String content = "";
        if (checkContentsMapValided()) {
            content = contents.get(language) ;
        }
        if (TextUtils.isEmpty(content) && contents.containsKey(IMessage.Language.ZH_CN)) {
            content = contents.get(IMessage.Language.ZH_CN);
        }
        return content;
    }

    @Override
    public void setContents(IMessage.Language language, @NonNull String contents) {
        if (checkContentsMapValided()) {
            this.contents.put(language, contents);
        }
    }

    public long getInputTime() {
        return inputTime;
    }

    public void setInputTime(long inputTime) {
        this.inputTime = inputTime;
    }

    public HashMap<IMessage.Language, String> getContents() {
        return contents;
    }

    public void setContents(HashMap<IMessage.Language, String> contents) {
        this.contents = contents;
    }

    private boolean checkContentsMapValided() {
        return contents != null;
    }
}
