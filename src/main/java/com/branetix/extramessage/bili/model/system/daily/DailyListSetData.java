/*
 * Holds one diary set: an id, icon, time, chapter number and title, its list of DailyListData
 * entries, a creation timestamp and a Status. The Status enum pairs an index of 0, 1 or 2 with a
 * display name chosen in its constructor. setStatus(int) folds other incoming codes onto those
 * three before looking the constant up by index. DailySetAdapter reads these fields to render each
 * row and to open it.
 */
package com.branetix.extramessage.bili.model.system.daily;

import com.branetix.extramessage.bili.util.Logger;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("ALL")
public class DailyListSetData implements Serializable{
    private String dlsID; //日记唯一标识
    private String dlsIcon;
    private String dlsTime;
    private String dlsChapterNo;
    private String dlsChapterTitle;
    private List<DailyListData> dlsDatas;
    private String createTimeStamp;
    private Status status;
    public enum Status{
        PLAYING(0),
        COMPLETE(1),
        FAILED(2);
        private String name;
        private int index;
        /**
         * setName runs before the index is stored, so the name depends only on the constructor
         * argument.
         */
        Status(int index){
            setName(index);
            this.index = index;
        }
        /**
         * Searches all constants for one whose current index matches and returns its name. It
         * returns null when none matches, e.g. getName(5). The constant it is called on plays no
         * part.
         */
        public String getName(int index){
            for (Status status : values()){
                if (status.getIndex() == index){
                    return status.name;
                }
            }
            return null;
        }
        /**
         * display this statu name
         *
         * @return name
         * */
        public String getName(){
            return name;
        }
        /**
         * Any index other than 0, 1 or 2 falls to default and leaves name as it was, which is null
         * for a new constant.
         */
        public void setName(int index){
            switch (index){
                default:
                    break;

                case 0:
                    name = "游戏中";
                    break;

                case 1:
                    name = "游戏通关";
                    break;

                case 2:
                    name = "游戏失败";
                    break;
            }


        }
        public int getIndex(){
            return index;
        }
        /**
         * Changes the index on the shared enum constant, so every holder of it and every later
         * lookup in setStatus(int) or getName(int) sees the new value.
         */
        public void setIndex(int index){
            this.index = index;
        }
    }

    public String getDlsID(){
        return dlsID;
    }
    public void setDlsID(String dailyID){
        this.dlsID = dailyID;
    }
    public String getDlsIcon() {
        return dlsIcon;
    }
    public void setDlsIcon(String dlsIcon) {
        this.dlsIcon = dlsIcon;
    }
    public String getDlsTime() {
        return dlsTime;
    }
    public void setDlsTime(String dlsTime) {
        this.dlsTime = dlsTime;
    }
    public String getDlsChapterNo() {
        return dlsChapterNo;
    }
    public void setDlsChapterNo(String dlsChapterNo) {
        this.dlsChapterNo = dlsChapterNo;
    }
    public String getDlsChapterTitle() {
        return dlsChapterTitle;
    }
    public void setDlsChapterTitle(String dlsChapterTitle) {
        this.dlsChapterTitle = dlsChapterTitle;
    }
    public List<DailyListData> getDlsDatas() {
        return dlsDatas;
    }
    public void setDlsDatas(List<DailyListData> dlsDatas) {
        this.dlsDatas = dlsDatas;
    }
    public Status getStatus(){
        return status;
    }
    /**
     * Both delegate to status, so a status must have been set first; with none set they throw
     * NullPointerException.
     */
    public String getStatusName(){
        return status.getName();
    }
    public int getStatusIndex(){
        return status.getIndex();
    }
    /**
     * Normalizes raw codes before the lookup: 16, 19, 20, 21 and 24 become 0, 17 becomes 1 and 18
     * becomes 2, so setStatus(17) stores COMPLETE. A code that matches no index, such as 5, finds
     * nothing and leaves the previous status in place.
     */
    public void setStatus(int index){
        if (index == 16 || index == 24){
            Logger.ds("特殊游戏状态码: " + index + "，强制回归0");
            index = 0;
        }
        if (index == 19 || index == 20 || index == 21){
            Logger.ds("特殊游戏状态码: " + index + "，强制回归0");
            index = 0;
        }
        if (index == 17){
            Logger.ds("游戏通关: " + index + "，强制回归1");
            index = 1;
        }
        if (index == 18){
            Logger.ds("游戏失败: " + index + "，强制回归2");
            index = 2;
        }
        for (Status status : Status.values()){
            String name = status.getName();
            int theIndex = status.getIndex();
            if (theIndex == index){
                this.status = status;
                Logger.ds("对应的状态码是: " + index);
                break;
            }
        }
    }
    public void setStatus(Status status){
        this.status = status;
        String name = this.status.getName();
        int index = this.status.getIndex();
    }
    public String getCreateTimeStamp() {
        return createTimeStamp;
    }
    public void setCreateTimeStamp(String createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }
}
