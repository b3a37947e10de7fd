/*
 * Serializable wrapper around a map of PlayedSaveInfo records. The map is held by reference, so
 * callers that change it after saving also change this object, and the empty constructor leaves it
 * null.
 */
package com.branetix.extramessage.bili.model.savedata;

import com.branetix.extramessage.bili.newmodel.savedata.BaseSaveModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 保存数据：
 *  1、 当前播放的故事列表
 *  key: storyName
 *  value: 该故事内已经播放成功或者失败的故事章节的Id数组
 *  2、 成功次数
 *  3、 失败次数
 */
public class PlayedSaveData extends BaseSaveModel implements Serializable {
    private HashMap<String, PlayedSaveInfo> playedMap;

    public PlayedSaveData() {
    }

    public PlayedSaveData(HashMap<String, PlayedSaveInfo> playedMap) {
        this.playedMap = playedMap;
    }

    public HashMap<String, PlayedSaveInfo> getPlayedMap() {
        return playedMap;
    }

    public void setPlayedMap(HashMap<String, PlayedSaveInfo> playedMap) {
        this.playedMap = playedMap;
    }

}
