/*
 * Keeps per-cover played-story info in a map keyed by cover id. setSaveInfos replaces the map's
 * contents, the clear methods empty the played chapter id lists inside entries but keep the
 * entries, and getSaveInfos hands out a shallow copy.
 */
package com.branetix.extramessage.bili.manager;

import com.branetix.extramessage.bili.model.savedata.PlayedSaveInfo;

import java.util.HashMap;
import java.util.Map;

class PlayedSaveManager {

    //剧情解锁信息
    private HashMap<String, PlayedSaveInfo> playedSaveInfos;

    PlayedSaveManager() {
        if (playedSaveInfos == null) {
            playedSaveInfos = new HashMap<>();
        }
    }

    void setSaveInfos(HashMap<String, PlayedSaveInfo> infos) {
        // A null map is ignored and the current entries stay.
        if (infos != null) {
            playedSaveInfos.clear();
            playedSaveInfos.putAll(infos);
        }
    }

    /**
     * 清除所有已玩章节信息
     */
    void clearAllPlayedChapters() {
        if (playedSaveInfos != null) {
            for (Map.Entry<String, PlayedSaveInfo> entry : playedSaveInfos.entrySet()) {
                PlayedSaveInfo pi = entry.getValue();
                if (pi != null && pi.getPlayedChapterid() != null) {
                    pi.getPlayedChapterid().clear();
                }
            }
        }
    }

    /**
     * 清除特定coverid的已玩章节信息
     *
     * @param coverid 章节coverid
     */
    void clearPlayedChapters(String coverid) {
        if (playedSaveInfos != null) {
            PlayedSaveInfo pi = playedSaveInfos.get(coverid);
            if (pi != null && pi.getPlayedChapterid() != null) {
                pi.getPlayedChapterid().clear();
            }
            playedSaveInfos.entrySet().iterator();
        }
    }

    /**
     * Returns the stored object, so a caller's changes reach this manager; an unknown id gives
     * null.
     */
    PlayedSaveInfo getSaveInfo(String coverid) {
        return playedSaveInfos.get(coverid);
    }

    HashMap<String, PlayedSaveInfo> getSaveInfos() {
        return new HashMap<>(playedSaveInfos);
    }
}
