/*
 * One line of a scripted conversation: its text, up to two answer options with the chapter ids
 * they lead to, a type code and timing data. Timing works in two steps: busyWaitTime is the pause
 * after the line, createShowTimeIfShowTimeNotExist() turns it into an absolute deadline once, and
 * getBusyWaitTime() then reports how much of that pause remains. Moment lines pack a picture name
 * and a caption into text separated by "&", which getMomentData() splits; picture lines use the
 * text itself as a resource name.
 */
package com.branetix.extramessage.bili.model;

import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.branetix.extramessage.bili.define.ErrorTips;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 字幕-段落
 */
public class SubtitleLine implements Serializable {

    /**
     * 文本类型
     */
    public static final int MIKO_TEXT_TYEP = 0;
    /**
     * 图片类型
     */
    public static final int MIKO_PICTURE_TYPE = 1;
    /**
     * 分享时刻
     */
    public static final int MIKO_MOMENT_TYPE = 2;
    /**
     * 用户文本类型
     */
    public static final int USER_TEXT_TYPE = 3;
    /**
     * 系统提示类型
     */
    public static final int SYSTEM_TIPS_TYEP = 4;
    /**
     * 每段内容已经播放完毕
     */
    public static final int STORY_END = 5;
    /**
     * 游戏结束
     */
    public static final int GAME_END = 6;
    /**
     * 商城购买成功
     */
    public static final int GAME_BUY = 7;
    /**
     * 游戏结束
     * 没有看到的文本
     */
    public static final int GAME_DEAD = 8;

    /**
     * Source retention means only lint and the compiler's annotation checks see this; at runtime
     * type is a plain int.
     */
    @IntDef({MIKO_TEXT_TYEP, MIKO_PICTURE_TYPE, MIKO_MOMENT_TYPE, USER_TEXT_TYPE, SYSTEM_TIPS_TYEP
            , STORY_END, GAME_END, GAME_BUY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * Text fields default to "" so callers can read them without null checks; chapterId alone
     * starts null.
     */
    private String text = "";
    private String option1 = "";
    private String option2 = "";
    private String option1GotoChapterId = "";
    private String option2GotoChapterId = "";
    private String chapterId;
    /**
     * 图片资源ID
     */
    private int pictureResourceId = 0;
    /**
     * 阻止等待的时长
     * 段落释放真正文本后等待下个段落的时间,毫秒
     */
    private long busyWaitTime = 0;

    /**
     * {@link Type}
     */
    @SerializedName("contentType")
    private int type = MIKO_TEXT_TYEP;

    /**
     * 是否是新的数据，当需要加载接口数据的时候
     */
    private boolean isNewData = false;

    /**
     * Absolute deadline in milliseconds since the epoch; 0 or less means none has been stamped
     * yet.
     */
    private long showTime = 0;

    private long inputTime;

    public SubtitleLine() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getOption1GotoChapterId() {
        return option1GotoChapterId;
    }

    public void setOption1GotoChapterId(String option1GotoChapterId) {
        this.option1GotoChapterId = option1GotoChapterId;
    }

    public String getOption2GotoChapterId() {
        return option2GotoChapterId;
    }

    public void setOption2GotoChapterId(String option2GotoChapterId) {
        this.option2GotoChapterId = option2GotoChapterId;
    }

    /**
     * @return {@link com.branetix.extramessage.bili.model.SubtitleLine.Type}
     */
    public int getType() {
        return type;
    }

    /**
     * @param type {@link com.branetix.extramessage.bili.model.SubtitleLine.Type}
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * With no deadline, returns the full busyWaitTime; otherwise returns time left until showTime,
     * clamped at 0. E.g. busyWaitTime 3000: showTime = now + 1200 gives 1200, showTime = now − 500
     * gives 0. If the remainder exceeds busyWaitTime (showTime set directly or busyWaitTime
     * lowered after stamping), the deadline is dropped and busyWaitTime is returned.
     */
    public long getBusyWaitTime() {
        long pageShowTime = 0;
        long currentTime = System.currentTimeMillis();
        if (showTime > 0){
            // 剩余等待时间，已过期则为0
            pageShowTime = showTime - currentTime;
            if (pageShowTime > 0) {
                if (pageShowTime > busyWaitTime) {
                    showTime = 0;
                    pageShowTime = busyWaitTime;
                }
            } else {
                pageShowTime = 0;
            }
        } else {
            pageShowTime = busyWaitTime;
        }
        return pageShowTime;
    }

    public void setBusyWaitTime(long busyWaitTime) {
        this.busyWaitTime = busyWaitTime;
    }

    public boolean isNewData() {
        return isNewData;
    }

    public void setNewData(boolean newData) {
        isNewData = newData;
    }

    /**
     * Recomputed from the text on every call and cached in the field, so a value set earlier by
     * getMomentData is overwritten.
     */
    public int getPictureResourceId() {
        pictureResourceId = ToolUtil.getResourceIdByResourceName(this.getText());
        return pictureResourceId;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    /**
     * Stamps the deadline only once: a second call keeps the first value, so a line shown again
     * continues its countdown. E.g. busyWaitTime 2000 at time T gives showTime T + 2000.
     */
    public void createShowTimeIfShowTimeNotExist(){
        if (showTime <= 0) {
            showTime = System.currentTimeMillis() + busyWaitTime;
        }
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * Expects text like "pic_a&hello": the part before "&" is resolved to a resource id and stored
     * in pictureResourceId, the part after becomes the content. Any other part count shows error
     * toast 10008 and returns null, so an "&" inside the caption, or an empty caption such as
     * "pic_a&" (split drops trailing empty parts), is rejected; other exceptions also give null.
     */
    public MomentData getMomentData() {
        if (type != MIKO_MOMENT_TYPE || TextUtils.isEmpty(text)) return null;
        try {
            String textValues[] = text.split("&");
            if (textValues.length != 2) {
                ErrorTips.showErrorToast(10008);
                return null;
            }
            String pictureName = textValues[0];
            String content = textValues[1];
            int pictureResourceId = ToolUtil.getResourceIdByResourceName(pictureName);
            this.pictureResourceId = pictureResourceId;
            MomentData momentData = new MomentData();
            momentData.setContent(content);
            momentData.setPictureResourceId(pictureResourceId);
            return momentData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getInputTime() {
        return inputTime;
    }

    public void setInputTime(long inputTime) {
        this.inputTime = inputTime;
    }

    @Override
    public String toString() {
        // inputTime is not included.
        return "SubtitleLine{" +
                "text='" + text + '\'' +
                ", option1='" + option1 + '\'' +
                ", option2='" + option2 + '\'' +
                ", option1GotoChapterId='" + option1GotoChapterId + '\'' +
                ", option2GotoChapterId='" + option2GotoChapterId + '\'' +
                ", chapterId='" + chapterId + '\'' +
                ", pictureResourceId=" + pictureResourceId +
                ", busyWaitTime=" + busyWaitTime +
                ", type=" + type +
                ", isNewData=" + isNewData +
                ", showTime=" + showTime +
                '}';
    }

}
