/*
 * Collects the state of one save: the game setting, the online and offline chat record lists, the
 * map of played stories, the current story id, the last message id and a set of cached photos. The
 * collections are created empty on construction. Each collection save method copies its argument
 * in, replacing the previous contents, and ignores a null argument so the old contents stay. The
 * getters hand back the live collections.
 */
package com.branetix.extramessage.bili.newmodel.savedata;

import com.branetix.extramessage.bili.model.savedata.GameSetting;
import com.branetix.extramessage.bili.model.savedata.PlayedSaveInfo;
import com.branetix.extramessage.bili.newmodel.savedata.chatsave.BaseChatSaveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SaveData extends BaseSaveModel {

    private GameSetting setting;                //游戏设置
    private List<BaseChatSaveData> chat;        //聊天记录
    private List<BaseChatSaveData> offlineChat;        //离线记录
    private HashMap<String, PlayedSaveInfo> playedMap;   //标志当前剧情是否被玩过
    private String storyid;            //标志当前的剧情ID
    private String lastMessage;             //最后的消息ID
    private Set<String> photos;             //照片的缓存

    public SaveData() {
        if (chat == null) {
            chat = new ArrayList<>();
        }
        if (offlineChat == null) {
            offlineChat = new ArrayList<>();
        }
        if (playedMap == null) {
            playedMap = new HashMap<>();
        }
        if (photos == null) {
            photos = new HashSet<>();
        }
    }

    /**
     * Copying rather than keeping the reference means later changes to the caller's list do not
     * reach the save; for example, saving a 3-item list over a 5-item one leaves exactly those 3.
     */
    public void saveChat(List<BaseChatSaveData> chatSaveData) {
        if (chatSaveData != null) {
            chat.clear();
            chat.addAll(chatSaveData);
        }
    }

    public void saveOfflineChat(List<BaseChatSaveData> chatSaveData) {
        if (chatSaveData != null) {
            offlineChat.clear();
            offlineChat.addAll(chatSaveData);
        }
    }

    public void savePlayedId(HashMap<String, PlayedSaveInfo> playedMap) {
        if (playedMap != null) {
            this.playedMap.clear();
            this.playedMap.putAll(playedMap);
        }
    }

    public void savePhotos(Set<String> photos) {
        if (photos != null) {
            this.photos.clear();
            this.photos.addAll(photos);
        }
    }

    /**
     * Unlike the collection savers, this keeps the given reference and accepts null.
     */
    public void saveSetting(GameSetting setting) {
        this.setting = setting;
    }

    public GameSetting getSetting() {
        return setting;
    }

    public List<BaseChatSaveData> getChat() {
        return chat;
    }

    public List<BaseChatSaveData> getOfflineChat() {
        return offlineChat;
    }

    /**
     * Returns the same map that savePlayedId fills, so edits made through it change the save.
     */
    public HashMap<String, PlayedSaveInfo> getPlayedIds() {
        return playedMap;
    }

    public Set<String> getPhotos() {
        return photos;
    }

    public String getStoryid() {
        return storyid;
    }

    public void saveStoryid(String storyid) {
        this.storyid = storyid;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }
}
