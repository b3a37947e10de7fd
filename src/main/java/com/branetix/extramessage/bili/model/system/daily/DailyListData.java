/*
 * Serializable row model for the daily log list. DailyAdapter reads dailyType to pick one of four
 * row layouts, and reads the other fields according to the row kind.
 */
package com.branetix.extramessage.bili.model.system.daily;

import java.io.Serializable;

public class DailyListData implements Serializable {

    /**
     * Shown as text as-is, so whatever format the producer uses appears unchanged in every row
     * kind.
     */
    private String dailyTime;// 时间


    // 幕
    private String storyID;

    // 日(第几天)
    private String day;

    // 主线日志, 显示词条， 动态日志, 图片显示
    private int dailyType;

    // 显示图片, 图片名称(用于预览)
    private int imageId;
    /**
     * Passed to the video card screen when an image or dynamic row is tapped, while imageId is
     * used only to load the picture.
     */
    private String imageName;

    // 词条Id
    private String dicId;

    // 动态日志文本内容
    private String content;

    //日志Id
    private String dailyId;

    public String getDailyTime() {
        return dailyTime;
    }

    public void setDailyTime(String dailyTime) {
        this.dailyTime = dailyTime;
    }

    /**
     * Values 0 to 3 select the daily, dictionary, dynamic and image rows in DailyAdapter, and any
     * other value falls through to the top bar row.
     */
    public int getDailyType() {
        return dailyType;
    }

    public void setDailyType(int dailyType) {
        this.dailyType = dailyType;
    }

    public String getStoryID() {
        return storyID;
    }

    public void setStoryID(String storyID) {
        this.storyID = storyID;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getDicId() {
        return dicId;
    }

    public void setDicId(String dicId) {
        this.dicId = dicId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDailyId() {
        return dailyId;
    }

    public void setDailyId(String dailyId) {
        this.dailyId = dailyId;
    }

    /**
     * Lists every field. TopBarHolder logs the whole list through this whenever the list has
     * entries.
     */
    @Override
    public String toString() {
        return "DailyListData{" +
                "dailyTime='" + dailyTime + '\'' +
                ", storyID='" + storyID + '\'' +
                ", day='" + day + '\'' +
                ", dailyType=" + dailyType +
                ", imageId=" + imageId +
                ", imageName='" + imageName + '\'' +
                ", dicId='" + dicId + '\'' +
                ", content='" + content + '\'' +
                ", dailyId='" + dailyId + '\'' +
                '}';
    }
}
