/*
 * Holds one shared, newest-first list of log entries and adds entries of four kinds, tagged by
 * dailyType: 0 text, 1 dictionary, 2 dynamic, 3 image. Each add method scans the existing entries
 * of its own type and skips the add when it finds a duplicate. Otherwise it inserts a new entry at
 * index 0, stamped with the current time. Every method reaches the list through getInstance(), so
 * calls on a separately constructed instance still read and write the singleton's list.
 */
package com.branetix.extramessage.bili.manager;

import android.support.annotation.NonNull;

import com.branetix.extramessage.bili.model.system.DynamicData;
import com.branetix.extramessage.bili.model.system.ImageData;
import com.branetix.extramessage.bili.model.system.daily.DailyData;
import com.branetix.extramessage.bili.model.system.daily.DailyListData;
import com.branetix.extramessage.bili.model.system.dictionary.DictionaryData;
import com.branetix.extramessage.bili.util.DateUtil;
import com.branetix.extramessage.bili.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DailyLogManager {

    /**
     * getDailyList hands out this live list, so callers that add to it or clear it change the
     * manager's state directly.
     */
    private List<DailyListData> dailyList = new ArrayList<>();

    private static DailyLogManager instance;

    public static DailyLogManager getInstance() {
        if (instance == null) {
            synchronized (DailyLogManager.class) {
                if(instance == null){
                    instance = new DailyLogManager();
                }
            }
        }
        return instance;
    }

    public List<DailyListData> getDailyList() {
        return dailyList;
    }

    /**
     * A null argument is ignored and the current list is kept. Otherwise the given list object
     * itself becomes the shared list, without a copy.
     */
    public void setDailyList(@NonNull List<DailyListData> daily) {
        if (daily != null) {
            dailyList = daily;
        }
    }

    //打印日志列表
    public void printDailyList() {
        final List<DailyListData> dailyList = DailyLogManager.getInstance().getDailyList();
        //当前记录总数量
        int len = dailyList.size();
        Logger.ds(">> 日志列表-当前元素数 size: "+len);
        for (int i = 0;i<len;i++) {
            //每个item
            DailyListData item = dailyList.get(i);

            int dailyType = item.getDailyType();
            // Entries are stored newest first, so counting from the end gives the oldest entry
            // number 0. With 3 entries, index 0 prints as 2 and index 2 prints as 0.
            int isID = len-1-i;

            // Entries with a type outside 0 to 3 produce no output.
            switch (dailyType) {
                //日志 content
                case 0:
                    Logger.d(""+isID+"个元素 >>日志 内容: " + item.getContent());
                    break;
                //词典 DicID
                case 1:
                    Logger.d(""+isID+""+ item.getDicId());
                    break;
                //动态 图名 ImageName
                case 2:
                    Logger.d(""+isID+"个元素 >>动态 图名:" + item.getImageName() + "" + item.getContent());
                    break;
                //图片 图名 ImageName
                case 3:
                    Logger.d(""+isID+"个元素 >>图片 内容: " + item.getImageName());
                    break;
            }
        }
    }
    //日志清除
    public void clearDailyList() {
        List<DailyListData> arrayList = DailyLogManager.getInstance().getDailyList();
        Logger.ds("日志内容长度: " + arrayList.size()+"\t执行日志清除计划");
        // The list is cleared in place rather than replaced, so anyone holding a reference to it
        // sees it empty.
        arrayList.clear();
    }

    /**
     * 添加剧情日志
     * @param content 内容
     * @param storyId 剧情号
     * @param chapterId 天数
     */
    public void addDailyText(String content, String storyId, String chapterId) {
        String cleanContent;
        if(content.contains("")){
            cleanContent = content.replace("","");
        } else {
            cleanContent = content;
        }

        List<DailyListData> dailyList ;
        boolean hasLog = false;
        //判定是否已保存剧情
        dailyList = DailyLogManager.getInstance().getDailyList();
        // Only text entries (type 0) are compared. A match on either the cleaned content or the
        // story id counts as a duplicate, so each story id gets at most one text entry.
        for (int i = 0;i<dailyList.size();i++) {
            DailyListData item = dailyList.get(i);
            if (item.getDailyType() == 0) {
                //检查列表中是否已有此元素
                String existContent = item.getContent();
                String existStoryId = item.getStoryID();
                if (existContent.equals(cleanContent) || existStoryId.equals(storyId)){
                    hasLog = true;
                    break;
                }
            }
        }
        if (hasLog){
            Logger.ds("已存在该日记");
            return;
        }else {
            DailyData dailyData = new DailyData();
            dailyData.setDailyContent(cleanContent);
        }

        // The story id and the chapter id (stored as day) are kept so that later calls can match
        // on the story id.
        DailyListData dailyData = new DailyListData();
        dailyData.setDailyType(0);
        // The time is formatted to the minute, so entries added within the same minute share a
        // timestamp.
        dailyData.setDailyTime(DateUtil.timestampToStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
        dailyData.setContent(content);
        dailyData.setStoryID(storyId);
        dailyData.setDay(chapterId);

        // Inserting at index 0 keeps the list newest first.
        DailyLogManager.getInstance().getDailyList().add(0,dailyData);

    }
    //词典
    public void addDictionary(DictionaryData dictionaryData, String dicId, String storyId, String day) {

        List<DailyListData> dailyList ;
        boolean isAdded = false;
        //判定是否已保存词典
        dailyList = DailyLogManager.getInstance().getDailyList();
        for (int i = 0;i<dailyList.size();i++) {
            DailyListData item = dailyList.get(i);
            // A dictionary entry counts as a duplicate when its id equals the id inside
            // dictionaryData or its story id equals storyId.
            if (item.getDailyType() == 1) {
                //检查列表中是否已有此元素
                String existDicId = item.getDicId();
                String existStoryId = item.getStoryID();
                if (existDicId.equals(dictionaryData.getDicId()) || existStoryId.equals(storyId)){
                    isAdded = true;
                    break;
                }
            }
        }
        if (isAdded) {
            Logger.ds("已存在该词典");
            return;
        }

        DailyListData dailyData = new DailyListData();
        dailyData.setDailyType(1);
        dailyData.setDailyTime(DateUtil.timestampToStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
        dailyData.setDicId(dicId);
        dailyData.setStoryID(storyId);
        dailyData.setDay(day);
        // dailyList is the singleton's list, so adding to it directly has the same effect as the
        // getInstance() calls in the other add methods.
        dailyList.add(0,dailyData);
    }

    //动态
    public void addDynamic(DynamicData dynamicData, String storyId, String day) {
        List<DailyListData> dailyList ;
        //判定是否已有此动态
        dailyList = DailyLogManager.getInstance().getDailyList();
        Boolean isAdded = false;
        for (int i = 0;i<dailyList.size();i++) {
            DailyListData item = dailyList.get(i);
            if (item.getDailyType() == 2) {
                //检查列表中是否已有此元素
                String existImageName = item.getImageName();
                String existContent = item.getContent();
                String existStoryId = item.getStoryID();
                // A dynamic entry counts as a duplicate only when both content and image name
                // match, or when the story id matches on its own.
                if ((existContent.equals(dynamicData.getContent()) && existImageName.equals(dynamicData.getImageName())) || existStoryId.equals(storyId)){
                    isAdded = true;
                    break;
                }
            }
        }
        if (isAdded) {
            Logger.ds("已存在该动态");
            return;
        }

        DailyListData dailyData = new DailyListData();
        dailyData.setDailyType(2);
        dailyData.setDailyTime(DateUtil.timestampToStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
        // Image id, image name and content are all copied from dynamicData, so a dynamic entry
        // carries both the picture and the text.
        dailyData.setImageId(dynamicData.getImageId());
        dailyData.setImageName(dynamicData.getImageName());
        dailyData.setContent(dynamicData.getContent());
        dailyData.setStoryID(storyId);
        dailyData.setDay(day);
        DailyLogManager.getInstance().getDailyList().add(0,dailyData);
    }



    //图片
    public void addImage(ImageData image, String storyId, String day) {

        List<DailyListData> dailyList;
        boolean isAdded = false;
        //判定是否已有此图片
        dailyList = DailyLogManager.getInstance().getDailyList();
        for (int i = 0;i<dailyList.size();i++) {
            DailyListData item = dailyList.get(i);
            if (item.getDailyType() == 3) {
                //检查列表中是否已有此元素
                String existImageName = item.getImageName();
                String existStoryId = item.getStoryID();
                // Image entries are compared only by image name or by story id; no content is
                // stored for this type.
                if (existImageName.equals(image.getImageName()) || existStoryId.equals(storyId)){
                    isAdded = true;
                    break;
                }
            }
        }
        if (isAdded) {
            Logger.ds("已存在该动态");
            return;
        }

        DailyListData dailyData = new DailyListData();
        dailyData.setDailyType(3);
        dailyData.setDailyTime(DateUtil.timestampToStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
        dailyData.setImageId(image.getImageId());
        dailyData.setImageName(image.getImageName());
        dailyData.setStoryID(storyId);
        dailyData.setDay(day);
        DailyLogManager.getInstance().getDailyList().add(0,dailyData);
    }
}
