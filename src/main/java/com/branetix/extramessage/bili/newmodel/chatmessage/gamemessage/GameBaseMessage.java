/*
 * Gives game messages a per-language text map with the same ZH_CN fallback as ChoiceTextModel.
 * getContents returns the requested text, or the ZH_CN text when that is missing or empty, or else
 * null.
 */
package com.branetix.extramessage.bili.newmodel.chatmessage.gamemessage;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;

import java.util.HashMap;

public abstract class GameBaseMessage extends BaseChatMessage {
    private HashMap<Language, String> contents; //每一句话的内容

    /**
     * The map has no initializer, so every instance starts with an empty map.
     */
    public GameBaseMessage() {
        if (contents == null)
            contents = new HashMap<>();
    }

    @Override
    public String getContents(Language language) {
        String contents = "";
        if (checkContentsMapValided())
            contents = this.contents.get(language);

        if (TextUtils.isEmpty(contents) && this.contents.containsKey(Language.ZH_CN))
            contents = this.contents.get(Language.ZH_CN);
        return contents;
    }

    @Override
    public void setContents(Language language, @NonNull String contents) {
        // Does nothing once the map has been set to null through setContents(HashMap).
        if (checkContentsMapValided())
            this.contents.put(language, contents);
    }

    private boolean checkContentsMapValided() {
        return contents != null;
    }

    public HashMap<Language, String> getContents() {
        return contents;
    }

    public void setContents(HashMap<Language, String> contents) {
        this.contents = contents;
    }
}
