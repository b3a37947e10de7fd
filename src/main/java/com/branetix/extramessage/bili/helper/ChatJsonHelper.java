/*
 * Builds Gson instances that turn JSON declared as an abstract chat base type into a concrete
 * subclass picked by the object's "type" string. Each factory registers one deserializer. Both
 * deserializers read "type", map it to a MessageType by a linear lookup, and then parse the whole
 * element again through GsonUtil into the chosen class. Messages take their class from the enum's
 * MESSAGE_CLASS, while saves choose between two fixed classes. A type that matches no enum TAG is
 * logged and gives null instead of an object.
 */
package com.branetix.extramessage.bili.helper;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.branetix.extramessage.bili.newmodel.IMessage.MessageType;
import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;
import com.branetix.extramessage.bili.newmodel.savedata.chatsave.BaseChatSaveData;
import com.branetix.extramessage.bili.newmodel.savedata.chatsave.ChatSave;
import com.branetix.extramessage.bili.newmodel.savedata.chatsave.UserChoiceSave;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;

import java.lang.reflect.Type;

public class ChatJsonHelper {
    /**
     * The adapter is registered for the exact type BaseChatMessage, so only fields or calls typed
     * as that base class go through it. Asking Gson for a concrete subclass directly does not use
     * it.
     */
    public static Gson createMessageGson() {
        return new GsonBuilder()
            .registerTypeAdapter(BaseChatMessage.class, createMessageDeserializer())
            .create();
    }

    /**
     * Same pattern as createMessageGson, but for values declared as BaseChatSaveData.
     */
    public static Gson createSaveGson() {
        return new GsonBuilder()
            .registerTypeAdapter(BaseChatSaveData.class, createSaveDeserializer())
            .create();
    }

    public static SaveDataDeserializer createSaveDeserializer() {
        return new SaveDataDeserializer();
    }
    public static MessageDeserializer createMessageDeserializer() {
        return new MessageDeserializer();
    }

    @Nullable
    public static MessageType getMessageType(String typeString) {
        // A null or empty string skips the scan and returns null. Otherwise each constant's TAG is
        // compared in declaration order and the first equal one wins, so a string that no TAG
        // equals also returns null.
        if (!TextUtils.isEmpty(typeString)) {
            for (MessageType msgType : MessageType.values()) {
                if (TextUtils.equals(typeString, msgType.TAG))
                    return msgType;
            }
        }
        return null;
    }

    /**
     * @return 自定义解析类的class文件
     */
    @Nullable
    public static Class<? extends BaseChatMessage> getMessageClass(String typeString) {
        // Gives null for the same inputs that make getMessageType return null, so callers must
        // handle both.
        MessageType msgType = getMessageType(typeString);
        return msgType == null ? null : msgType.MESSAGE_CLASS;
    }

    private static class MessageDeserializer implements JsonDeserializer<BaseChatMessage> {
        @Override
        public BaseChatMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return deserializeMessage(json, typeOfT, context);
        }

        /**
         * Expects a JSON object with a string "type" member. The context argument is not used. The
         * element is turned back into text and parsed by GsonUtil into the subclass, so that
         * subclass's own fields decide what is read.
         */
        public BaseChatMessage deserializeMessage(JsonElement json,
                                                  Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String jsonString = json.toString();
            String typeString = json.getAsJsonObject().get("type").getAsString();
            MessageType msgType = getMessageType(typeString);
            // An unknown type is logged, and null is handed back to Gson as the field's value.
            if (msgType == null) {
                Logger.getInstance().error(this.getClass().getSimpleName() + "msgType为空");
                return null;
            }
            Class<? extends BaseChatMessage> theClass = getMessageClass(typeString);
            BaseChatMessage data = GsonUtil.INSTANCE.toObject(jsonString, theClass);
            return data;
        }
    }

    /**
     * 这样就能使用由ChatSave和UserChoiceSave两个类中的其中一个替代BaseChatSaveData
     */
    private static class SaveDataDeserializer implements JsonDeserializer<BaseChatSaveData> {
        @Override
        public BaseChatSaveData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return deserializeSave(json, typeOfT, context);
        }

        public BaseChatSaveData deserializeSave(JsonElement json,
                                                Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String jsonString = json.toString();
            String typeString = json.getAsJsonObject().get("type").getAsString();
            MessageType msgType = getMessageType(typeString);
            if (msgType == null) {
                Logger.getInstance().error(this.getClass().getSimpleName() + "msgType为空");
                return null;
            }
            // Only USER_TEXT maps to UserChoiceSave. Every other recognised type, message types
            // included, becomes ChatSave.
            Class<? extends BaseChatSaveData> theClass =
                msgType == MessageType.USER_TEXT ? UserChoiceSave.class : ChatSave.class;
            BaseChatSaveData data = GsonUtil.INSTANCE.toObject(jsonString, theClass);
            return data;
        }
    }
}
