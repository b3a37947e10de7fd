/*
 * Concrete chat save record that uses only the base fields.
 */
package com.branetix.extramessage.bili.newmodel.savedata.chatsave;

public class ChatSave extends BaseChatSaveData {
}
