/*
 * Holds one story as a serializable bundle: its id and version, a map from String keys to chat
 * messages, a String-to-String index by day, and a list of DictionaryData used for search. The
 * getters return the live collections, so callers edit the story in place.
 */
package com.branetix.extramessage.bili.newmodel;

import com.branetix.extramessage.bili.model.system.dictionary.DictionaryData;
import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 故事数据model
 */

public class StoryData implements Serializable {

    private String storyid; //故事id
    private int version; //版本号
    private HashMap<String, BaseChatMessage> storyData; //故事数据
    private HashMap<String, String> daysIndex; //按天的索引
    private List<DictionaryData> dds; //搜索的数据字典集合

    /**
     * The fields have no initializers, so every check here is true and a new object always starts
     * with empty, non-null collections; only the setters can put null back.
     */
    public StoryData() {
        if (storyData == null) {
            storyData = new HashMap<>();
        }
        if (daysIndex == null) {
            daysIndex = new HashMap<>();
        }
        if (dds == null) {
            dds = new ArrayList<>();
        }
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getStoryid() {
        return storyid;
    }

    public void setStoryid(String storyid) {
        this.storyid = storyid;
    }

    public HashMap<String, BaseChatMessage> getStoryData() {
        return storyData;
    }

    public void setStoryData(HashMap<String, BaseChatMessage> storyData) {
        this.storyData = storyData;
    }

    public HashMap<String, String> getDaysIndex() {
        return daysIndex;
    }

    public void setDaysIndex(HashMap<String, String> daysIndex) {
        this.daysIndex = daysIndex;
    }

    public List<DictionaryData> getDds() {
        return dds;
    }

    public void setDds(List<DictionaryData> dds) {
        this.dds = dds;
    }
}
