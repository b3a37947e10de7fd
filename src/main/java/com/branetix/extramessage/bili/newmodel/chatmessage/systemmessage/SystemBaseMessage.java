/*
 * Abstract base for system chat messages that stores text per language in a map created on
 * construction. Reads fall back to the ZH_CN text when the requested language has no non-empty
 * entry, and subclasses set their own message type.
 */
package com.branetix.extramessage.bili.newmodel.chatmessage.systemmessage;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branetix.extramessage.bili.newmodel.IMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;

import java.util.HashMap;

public abstract class SystemBaseMessage extends BaseChatMessage {

    private HashMap<IMessage.Language, String> contents;

    public SystemBaseMessage() {
        if (contents == null) {
            contents = new HashMap<>();
        }
    }

    @Override
    public String getContents(IMessage.Language language) {
        // The result is null, not this initial empty string, when neither the requested language
        // nor ZH_CN is in the map.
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

    private boolean checkContentsMapValided() {
        return contents != null;
    }
}
