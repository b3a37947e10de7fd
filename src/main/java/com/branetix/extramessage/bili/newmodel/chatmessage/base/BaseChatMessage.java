/*
 * Holds the fields and accessors shared by every chat message: the id and nextid that chain
 * messages, type, language, scene, day, timing and animation flags, and the daily, dictionary and
 * requirement texts. The setters for id, nextid, daily and dictionary ignore null or empty input
 * and keep the old value, while the other setters store whatever they get. Subclasses still supply
 * the per-language getContents and setContents.
 */
package com.branetix.extramessage.bili.newmodel.chatmessage.base;

import android.text.TextUtils;

import com.branetix.extramessage.bili.newmodel.IMessage;
import com.branetix.extramessage.bili.util.Logger;

import java.io.Serializable;

public abstract class BaseChatMessage implements IMessage,Serializable {
    private String id; //isid
    /**
     * Stays null until setType is called; ChoiceTextMessage calls it in its constructor.
     */
    private MessageType type;
    private String nextid;
    private Language language; //语言
    private String scence; //场景
    private String day; //text在哪一天
    private long disPlayTime; //该消息显示的时间
    private boolean needAnima; //是否需要动画效果
    private long nextMessageDelayTime; //下一条消息显示的间隔时间

    private boolean isDayStart; //该条消息是一天的开头
    private String daily; //外显文本字段 对应字典文件
    private String dictionary; //字典数据内容
    private String requirement; //控制消息能否展示的条件

    public String getId() {
        return id;
    }

    //set方法统一做非空判断
    public void setId(String id) {
        // A null or empty id is ignored rather than cleared, e.g. setId("a") then setId("") leaves
        // "a".
        if (!TextUtils.isEmpty(id))
            this.id = id;
    }

    public String getNextid() {
        return nextid;
    }

    public void setNextid(String nextid) {
        if (!TextUtils.isEmpty(nextid))
            this.nextid = nextid;
    }

    public long getNextMessageDelayTime() {
        return nextMessageDelayTime;
    }

    public void setNextMessageDelayTime(long nextMessageDelayTime) {
        this.nextMessageDelayTime = nextMessageDelayTime;
    }

    public String getScence() {
        return scence;
    }

    public void setScence(String scence) {
        this.scence = scence;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public long getDisPlayTime() {
        return disPlayTime;
    }

    public void setDisPlayTime(long disPlayTime) {
        this.disPlayTime = disPlayTime;
    }

    public boolean isNeedAnima() {
        return needAnima;
    }

    public void setNeedAnima(boolean needAnima) {
        this.needAnima = needAnima;
    }

    public String getRequirement() {
        return requirement;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    /**
     * An empty stored value comes back as null, so callers only need a null check.
     */
    public String getDaily() {
        return TextUtils.isEmpty(daily) ? null : daily;
    }

    /**
     * Empty input is logged at debug level and the previous daily is kept, so this setter cannot
     * clear it.
     */
    public void setDaily(String daily) {
        if (TextUtils.isEmpty(daily)) {
            Logger.d(">> daily设置为空了");
        } else
            this.daily = daily;
    }

    public String getDictionary() {
        return TextUtils.isEmpty(dictionary) ? null : dictionary;
    }

    /**
     * Same rule as setDaily: empty input is only logged.
     */
    public void setDictionary(String dictionary) {
        if (TextUtils.isEmpty(dictionary)) {
            Logger.d(">> dictionary设置为空了");
        } else
            this.dictionary = dictionary;
    }

    public boolean isDayStart() {
        return isDayStart;
    }

    public void setDayStart(boolean dayStart) {
        isDayStart = dayStart;
    }
}
