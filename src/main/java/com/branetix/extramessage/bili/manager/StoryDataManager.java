/*
 * Keeps the one chapter currently being played and answers message lookups against it. A chapter
 * id is matched to an entry of the private Story table, and that entry's asset is read, decrypted
 * and parsed with the chat-message Gson into a StoryData. switchStory and ensureStory store the
 * result in the shared storyData field, which getMessage, getFirstMessage and getCurrentStoryId
 * then read. Static helpers gather the dictionaries of all seven chapters and clear the
 * per-chapter selection lists saved in preferences.
 */
package com.branetix.extramessage.bili.manager;

import android.text.TextUtils;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EncryptedFileIO;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.helper.ChatJsonHelper;
import com.branetix.extramessage.bili.model.system.dictionary.DictionaryData;
import com.branetix.extramessage.bili.newmodel.StoryData;
import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;
import com.branetix.extramessage.bili.util.FileUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * function: 故事管理
 */

public enum StoryDataManager {

    INSTANCE;

    //enum的id值和name表示的是不同的东西
    private enum Story {
        /**
         * Titles are resolved through StringUtil.getResourceString when Story is first
         * initialised, which happens on the first findStory call. Both extras resolve the same
         * title string.
         */
        S1("1", StringUtil.getResourceString(R.string.game_chapter_1), "story_s1"),
        E1("1.1", StringUtil.getResourceString(R.string.game_chapter_extra), "story_e1"),
        S2("2", StringUtil.getResourceString(R.string.game_chapter_2), "story_s2"),
        E2("2.1", StringUtil.getResourceString(R.string.game_chapter_extra), "story_e2"),
        S3("3", StringUtil.getResourceString(R.string.game_chapter_3), "story_s3"),
        S4("4", StringUtil.getResourceString(R.string.game_chapter_4), "story_s4"),
        S5("5", StringUtil.getResourceString(R.string.game_chapter_5), "story_s5");

        /**
         * Matched exactly by findStory, so "2.1" selects E2 but "2.10" matches nothing. The same
         * strings key getAllStoryData and the saved preferences.
         */
        final String id;
        final String title;
        /**
         * Asset name given to FileUtil.getAssetsInputStream; its content goes through
         * EncryptedFileIO.readEncryptedText before Gson parses it.
         */
        final String assetName;

        Story(String id, String title, String assetName) {
            this.id = id;
            this.title = title;
            this.assetName = assetName;
        }
    }

    //当前章节数据
    StoryData storyData;

    //切换故事
    void switchStory(String storyid) {
        // An empty or null id falls back to chapter "1". If loading fails the field becomes null,
        // so later lookups return null rather than the previous chapter's messages.
        storyid = TextUtils.isEmpty(storyid) ? "1" : storyid;
        storyData = loadStory(storyid);
    }

    //读取故事数据,从assets中
    StoryData loadStory(String storyid) {
        // Asking for the chapter already held returns that same object without reading the asset.
        // Any other id is parsed afresh and is not stored here; the caller decides whether to keep
        // it.
        if (storyData != null && TextUtils.equals(storyData.getStoryid(),storyid)) {
            return storyData;
        }


        StoryData jsonData = null;
        Story story = findStory(storyid);
        // An id missing from the Story table, such as "6", logs an error and returns null before
        // any asset is opened.
        if (story == null) {
            Logger.getInstance().error("==w", "story枚举为空,storyid为  >>>  " + storyid);
            return null;
        }
        InputStream inputStream = FileUtil.getAssetsInputStream(story.assetName);
        String decryptData = EncryptedFileIO.readEncryptedText(inputStream);
        StringBuilder allData = new StringBuilder();


        //解析剧情数据
        jsonData = ChatJsonHelper.createMessageGson().fromJson(decryptData, StoryData.class);
        // A null parse result, as Gson gives for empty decrypted text, is returned to the caller
        // as null.
        if(jsonData == null){
            Logger.ds("读取的storyData为空!!");
            return null;
        }
        allData.append("\n剧情版本: ").append(jsonData.getVersion())
                .append("\n剧情ID: ").append(jsonData.getStoryid()).append("\n");
        Map<String, String> daysIndex = jsonData.getDaysIndex();
        //只记录dayindex的第一项
        Iterator<Map.Entry<String, String>> entries = daysIndex.entrySet().iterator();
        if (entries.hasNext()) {
            Map.Entry<String, String> item = entries.next();
            allData.append("\nkey: ").append(item.getKey()).append("\nvalue: ").append(item.getValue()).append("\n");
        }
        Map<String, BaseChatMessage> storyDataMap = jsonData.getStoryData();
        //只记录第一条消息
        Iterator<Map.Entry<String, BaseChatMessage>> entryIterator = storyDataMap.entrySet().iterator();
        if (entryIterator.hasNext()) {
            Map.Entry<String, BaseChatMessage> firstEntry = entryIterator.next();
            allData.append("\n键名: ").append(firstEntry.getKey()).append("\n键值: ").append(firstEntry.getValue()).append("\n");
        }

        return jsonData;
    }

    //确保Story的存储
    void ensureStory(String storyid) {
        Logger.getInstance().info("==w","storydata is null  >>>  " + (storyData == null));
        // Reloads only when nothing is held or a different chapter is held. Unlike switchStory
        // there is no fallback for an empty id, so an empty id leaves storyData null.
        if (storyData == null || !TextUtils.equals(storyData.getStoryid(),storyid)) {
            storyData = loadStory(storyid);
        }
    }

    //根据id获取消息
    BaseChatMessage getMessage(String messageId) {
        // Returns null when the id is empty, no chapter is loaded, or the chapter has no messages.
        // Otherwise it is a plain key lookup, so an unknown id also gives null.
        if (!TextUtils.isEmpty(messageId) && storyData != null && storyData.getStoryData() != null && !storyData.getStoryData().isEmpty()) {
            return storyData.getStoryData().get(messageId);
        }
        return null;
    }

    //获取第一条消息
    BaseChatMessage getFirstMessage() {
        if (storyData != null && storyData.getStoryData() != null && !storyData.getStoryData().isEmpty()) {
            Logger.ds(">> 返回FirstMessage");
            return findFirstMessage();
        }
        return null;
    }

    //找到第一条消息的地方
    private BaseChatMessage findFirstMessage() {
        // The day index maps day keys to message ids, and the message named for the first day is
        // where play begins.
        String firstMessageId = storyData.getDaysIndex().get("D1");
        //D1不存在时改用Day1
        if (TextUtils.isEmpty(firstMessageId)) {
            firstMessageId = storyData.getDaysIndex().get("Day1");
        }
        Logger.getInstance().info("==w", "first id  >>  " + firstMessageId);
        return storyData.getStoryData().get(firstMessageId);
    }

    //寻找指定编号的章节
    private Story findStory(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        for (Story story : Story.values()) {
            if (TextUtils.equals(id, story.id)) {
                return story;
            }
        }
        return null;
    }

    /**
     * 根据id获取故事名
     */
    public String getStoryName(String id) {
        Story story = findStory(id);
        return story == null ? null : story.title;
    }

    //获取当前游戏的章节ID
    String getCurrentStoryId() {
        // Gives "1" both when nothing is loaded and when the loaded chapter has no messages,
        // matching switchStory's default.
        if (storyData != null && storyData.getStoryData() != null && !storyData.getStoryData().isEmpty()) {
            return storyData.getStoryid();
        }
        return "1";
    }

    private HashMap<String, StoryData> getAllStoryData() {
        HashMap<String, StoryData> mapAll = new HashMap<>();
        // Each call goes through loadStory, so the chapter already held is reused and the other
        // six are parsed again on every call without replacing storyData. A chapter that fails to
        // load is still put into the map, with a null value.
        StoryData s1 = loadStory("1");
        StoryData e1 = loadStory("1.1");
        StoryData s2 = loadStory("2");
        StoryData e2 = loadStory("2.1");
        StoryData s3 = loadStory("3");
        StoryData s4 = loadStory("4");
        StoryData s5 = loadStory("5");

        mapAll.put("1", s1);
        mapAll.put("1.1", e1);
        mapAll.put("2", s2);
        mapAll.put("2.1", e2);
        mapAll.put("3", s3);
        mapAll.put("4", s4);
        mapAll.put("5", s5);
        return mapAll;
    }

    /**
     * 获取所有的剧情字典(字典结合的map)
     */
    public static HashMap<String, List<DictionaryData>> getAllDictionary(){
        HashMap<String, List<DictionaryData>> result = new HashMap<>();
        HashMap<String, StoryData> allStoryData = INSTANCE.getAllStoryData();
        Iterator<Map.Entry<String,StoryData>> iterator = allStoryData.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String,StoryData> item = iterator.next();
            // Chapters without dictionary entries, or whose asset could not be read, are left out, so
            // the result may hold fewer than seven keys.
            final List<DictionaryData> dds = item.getValue() == null ? null : item.getValue().getDds();
            if (dds == null) {
                Logger.d("不加第"+item.getKey()+"章");
                continue;
            }
            result.put(item.getKey(),dds);
        }
        return result;
    }

    //删除各章节保存的选择列表
    public static void deleteSelDayListSP() {
        // Keys are the saved user token, an ampersand and a chapter id, e.g. token "t" and chapter
        // 2.1 give "t&2.1". With no token saved, the keys become "&1", "&2.1" and so on.
        String token = PrefsStore.getString("user_token", "");
        PrefsStore.remove(token + "&" + "1");
        PrefsStore.remove(token + "&" + "2");
        PrefsStore.remove(token + "&" + "3");
        PrefsStore.remove(token + "&" + "4");
        PrefsStore.remove(token + "&" + "5");
        PrefsStore.remove(token + "&" + "1.1");
        PrefsStore.remove(token + "&" + "2.1");
    }
}
