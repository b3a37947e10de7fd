/*
 * Defines what every chat message in a story must provide: an id and a nextid that chain messages
 * together, a display time, and text stored per language. Language gives each supported language a
 * fixed index. MessageType links each kind of message to the class that models it, a string tag
 * and a number. BaseChatMessage implements the id, link and time parts, and its subclasses decide
 * how per-language text is stored.
 */
package com.branetix.extramessage.bili.newmodel;

import android.support.annotation.NonNull;

import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.choice.ChoiceTextMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.gamemessage.GameMessageImpl;
import com.branetix.extramessage.bili.newmodel.chatmessage.mikomessage.MikoPhotoMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.mikomessage.MikoTextMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.systemmessage.SystemStatusTipsMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.systemmessage.SystemTimeTipsMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.systemmessage.SystemTimelineMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.usermessage.UserTextMessage;

public interface IMessage {

    //语言
    enum Language {
        /**
         * Indexes run 0 to 4 in declaration order, so getLanguageIndex equals ordinal(). ZH_CN is
         * the language that the content lookups fall back to.
         */
        ZH_CN(0),
        ZH_HK(1),
        EN(2),
        KR(3),
        JP(4);

        private final int index;

        private Language(int index) {
            this.index = index;
        }

        public int getLanguageIndex() {
            return this.index;
        }
    }

    //消息类型
    enum MessageType {
        /**
         * TAG repeats the constant's own name and TAG_NUMBER its position in the list, e.g.
         * GAME_CAST has TAG "GAME_CAST" and number 10.
         */
        MIKO_TEXT(MikoTextMessage.class, "MIKO_TEXT", 0),
        MIKO_PHOTO(MikoPhotoMessage.class, "MIKO_PHOTO", 1),
        USER_TEXT(UserTextMessage.class, "USER_TEXT", 2),
        CHOICE_TEXT(ChoiceTextMessage.class, "CHOICE_TEXT", 3),
        SYSTEM_TIMELINE(SystemTimelineMessage.class, "SYSTEM_TIMELINE", 4),
        SYSTEM_TIME_TIPS(SystemTimeTipsMessage.class, "SYSTEM_TIME_TIPS", 5),
        SYSTEM_STATUS_TIPS(SystemStatusTipsMessage.class, "SYSTEM_STATUS_TIPS", 6),
        /**
         * All four GAME_ constants share GameMessageImpl, so MESSAGE_CLASS alone cannot tell which
         * of them a message is.
         */
        GAME_HE(GameMessageImpl.class, "GAME_HE", 7),
        GAME_BE(GameMessageImpl.class, "GAME_BE", 8),
        GAME_END(GameMessageImpl.class, "GAME_END", 9),
        GAME_CAST(GameMessageImpl.class, "GAME_CAST", 10);

        public final Class<? extends BaseChatMessage> MESSAGE_CLASS;
        public final String TAG;
        public final int TAG_NUMBER;

        private MessageType(Class<? extends BaseChatMessage> messageClass, String tag, int tagNum) {
            this.MESSAGE_CLASS = messageClass;
            this.TAG = tag;
            this.TAG_NUMBER = tagNum;
        }
    }

    String getId();

    void setId(@NonNull String id);

    String getNextid();

    void setNextid(@NonNull String nextid);

    MessageType getType();

    long getDisPlayTime();

    void setDisPlayTime(long disPlayTime);

    String getContents(Language language);

    void setContents(Language language, @NonNull String contents);

}
