/*
 * Builds the chapter picker list by turning story ids into GameStateInfo records. Each id is
 * looked up in StoryDataManager, GameManager, CoverResources and the trade table.
 * getChapterStateList calls fillGameStateIntoGameSelectInfo once per id. That method picks the
 * main or extra slot of a GameSelectInfo by CoverResources.isSubCover. It then uses
 * generateStateInfo to assemble the name, state, cover, gift-code flag, play counts and chapter
 * title.
 */
package com.branetix.extramessage.bili.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.TradeTable;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.StoryDataManager;
import com.branetix.extramessage.bili.model.GameSelectInfo;
import com.branetix.extramessage.bili.model.GameStateInfo;
import com.branetix.extramessage.bili.model.savedata.PlayedSaveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取游戏状态工具类
 */

public class GameStateUtil {
    /**
     * 获取完成状态的章节信息列表
     */
    public static List<GameSelectInfo> getChapterStateList() {
        // The list always holds six entries in this order: ids 1 and 1.1, ids 2 and 2.1, then 3,
        // 4, 5, and a last entry with only an empty title. Which slot each id fills is decided by
        // isSubCover, not by call order.
        List<GameSelectInfo> list = new ArrayList<>();
        GameSelectInfo info = new GameSelectInfo();
        fillGameStateIntoGameSelectInfo(info,"1");
        fillGameStateIntoGameSelectInfo(info,"1.1");
        GameSelectInfo info2 = new GameSelectInfo();
        fillGameStateIntoGameSelectInfo(info2,"2");
        fillGameStateIntoGameSelectInfo(info2,"2.1");

        GameSelectInfo info3 = new GameSelectInfo();
        fillGameStateIntoGameSelectInfo(info3,"3");

        GameSelectInfo info4 = new GameSelectInfo();
        fillGameStateIntoGameSelectInfo(info4,"4");

        GameSelectInfo info5 = new GameSelectInfo();
        fillGameStateIntoGameSelectInfo(info5,"5");

        // No story id is filled into this sixth entry, so neither of its state slots is set here.
        GameSelectInfo info6 = new GameSelectInfo();

        info6.setEmptyTitle(StringUtil.getResourceString(R.string.game_info_chapter_six));

        list.add(info);
        list.add(info2);
        list.add(info3);
        list.add(info4);
        list.add(info5);
        list.add(info6);
        return list;
    }

    /**
     * A null info returns before any lookup. A second call on the same info overwrites the slot if
     * isSubCover gives the same answer for both ids.
     */
    public static void fillGameStateIntoGameSelectInfo(GameSelectInfo info,String storyId) {
        if (info == null) {
            return;
        }

        String storyName = StoryDataManager.INSTANCE.getStoryName(storyId);
        int gameState = GameManager.INSTANCE.getStoryState(storyId);
        int resDrawable = CoverResources.getCoverResId(storyId);
        PlayedSaveInfo playedSaveInfo = GameManager.INSTANCE.getPlayedInfoById(storyId);
        if (!CoverResources.isSubCover(storyId)) {
            info.setMainStateInfo(generateStateInfo(storyId, storyName,gameState,resDrawable,playedSaveInfo));
        } else {
            info.setExtraStateInfo(generateStateInfo(storyId, storyName,gameState,resDrawable,playedSaveInfo));
        }
    }

    /**
     * The name, state, cover and save info are looked up by the caller. The trade query and string
     * resources are read here for each call.
     */
    private static GameStateInfo generateStateInfo(String storyid, String storyName,int gameState,int resDrawable,PlayedSaveInfo playedSaveInfo) {
        GameStateInfo mainStateInfo = new GameStateInfo();
        mainStateInfo.setStoryid(storyid);
        mainStateInfo.setStoryName(storyName);
        mainStateInfo.setGameState(gameState);
        mainStateInfo.setResourceId(resDrawable);

        // The flag turns true at the first trade row whose story id matches and whose gift code is
        // not "0". For example, rows with codes "0","0" give false, and "0","A1" give true.
        boolean containGiftCode = false;
        List<TradeTable> giftCodeTable= DatabaseController.getInstance().queryTradeInfoByStoryid(storyid);
        if (!ToolUtil.isListEmpty(giftCodeTable)) {
            for (TradeTable t : giftCodeTable) {
                if (TextUtils.equals(t.getStoryid(), storyid)) {
                    if (!TextUtils.equals("0",t.getGiftCode())) {
                        containGiftCode = true;
                        break;
                    }
                }
            }
        }

        mainStateInfo.setGiftCodeActived(containGiftCode);
        
        // With no played save, the success and failed counts stay at GameStateInfo's own defaults.
        if (playedSaveInfo != null) {
            mainStateInfo.setSuccessCount(playedSaveInfo.getCompeleteCount());
            mainStateInfo.setFailedCount(playedSaveInfo.getFailedCount());
        }

        Resources res =  EXmsgApp.getContext().getResources();


        // A chapter title is set only for these seven ids; any other id keeps no title.
        if (TextUtils.equals(storyid, "1.1")) {
            mainStateInfo.setChapterTitle(res.getString(R.string.chapter_title_e1));
        }
        else if (TextUtils.equals(storyid, "2.1")) {
            mainStateInfo.setChapterTitle(res.getString(R.string.chapter_title_e2));
        }
        else if (TextUtils.equals(storyid, "1")) {
            mainStateInfo.setChapterTitle(res.getString(R.string.chapter_title_s1));
        }
        else if (TextUtils.equals(storyid, "2")) {
            mainStateInfo.setChapterTitle(res.getString(R.string.chapter_title_s2));
        }
        else if (TextUtils.equals(storyid, "3")) {
            mainStateInfo.setChapterTitle(res.getString(R.string.chapter_title_s3));
        }
        else if (TextUtils.equals(storyid, "4")) {
            mainStateInfo.setChapterTitle(res.getString(R.string.chapter_title_s4));
        }
        else if (TextUtils.equals(storyid, "5")) {
            mainStateInfo.setChapterTitle(res.getString(R.string.chapter_title_s5));
        }

        return mainStateInfo;

    }


}
