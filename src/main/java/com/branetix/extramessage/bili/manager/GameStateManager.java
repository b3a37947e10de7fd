/*
 * Holds one GameStateTable per story id, made of a numeric state code and a current flag. The
 * tables are loaded from DatabaseController, adjusted as play moves on and written back by
 * saveGameStates. loadGameStates fills the map from saved rows or from defaults and then sets
 * story "6". updateState and setCurrentStory change codes so that a story other than the current
 * one never keeps code 16, and getStateCode supplies fallback codes for stories with no entry.
 */
package com.branetix.extramessage.bili.manager;

import android.text.TextUtils;

import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.GameStateTable;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GameStateManager {

    //游戏状态数据
    private HashMap<String, GameStateTable> gameStates;

    GameStateManager() {
        if (gameStates == null) {
            gameStates = new HashMap<>();
        }
    }

    /**
     * Uses GameManager's current story id as the key.
     */
    public void updateCurrentState(int stateCode) {
        updateState(GameManager.INSTANCE.getCurrentStoryid(), stateCode);
    }

    /**
     * Only stories already in the map are changed, and an unknown id is ignored. After the write,
     * setCurrentStory marks GameManager's current story again, which turns a 16 on any other story
     * into 24. For example, with "2" current, updateState("2", 16) leaves "2" at 16 and turns a 16
     * on "1" into 24.
     */
    public void updateState(String storyId, int stateCode) {
        // 第一章不设置状态20、19
        if (TextUtils.equals(storyId, "1") &&
                (stateCode == 20 || stateCode == 19)) return;

        GameStateTable table = gameStates.get(storyId);
        if (table != null) {
            table.setState(stateCode);
            setCurrentStory(GameManager.INSTANCE.getCurrentStoryid());
        }
    }

    /**
     * 加载已保存的游戏状态信息
     */
    void loadGameStates() {
        // Saved rows for stories "2" to "5" with code 21 are loaded as 19, and other rows keep
        // their saved code. With no saved rows, story "1" starts as current at 16, and "2" to "5",
        // "1.1" and "2.1" start at 19. Story "6" is always put in last at 21 and not current,
        // replacing any saved row for it.
        List<GameStateTable> gslist = DatabaseController.getInstance().queryGameStateList();
        if (!ToolUtil.isListEmpty(gslist)) {
            for (GameStateTable gs : gslist) {
                // 第2至5章状态为21的改为19
                if (TextUtils.equals(gs.getStoryid(), "2")) {
                    if (gs.getState() == 21) {
                        gs.setState(19);
                    }
                } else if (TextUtils.equals(gs.getStoryid(), "3")) {
                    if (gs.getState() == 21) {
                        gs.setState(19);
                    }
                } else if (TextUtils.equals(gs.getStoryid(), "4")) {
                    if (gs.getState() == 21) {
                        gs.setState(19);
                    }
                } else if (TextUtils.equals(gs.getStoryid(), "5")) {
                    if (gs.getState() == 21) {
                        gs.setState(19);
                    }
                }
                gameStates.put(gs.getStoryid(), gs);
            }
        } else {
            // 没有已保存的状态时使用初始状态
            gameStates.put("1", createGameState("1", 16, true));
            gameStates.put("2", createGameState("2", 19, false));
            gameStates.put("3", createGameState("3", 19, false));
            gameStates.put("4", createGameState("4", 19, false));
            gameStates.put("5", createGameState("5", 19, false));
            gameStates.put("1.1", createGameState("1.1", 19, false));
            gameStates.put("2.1", createGameState("2.1", 19, false));
        }
        //第6章
        gameStates.put("6", createGameState("6", 21, false));
    }

    GameStateTable createGameState(String storyId, int stateCode, boolean current) {
        GameStateTable gs = new GameStateTable();
        gs.setStoryid(storyId);
        gs.setState(stateCode);
        gs.setCurrent(current);
        return gs;
    }

    /**
     * A stored code wins. Otherwise the result is 24, except 19 for sub covers and stories "2" to
     * "5", and 21 for "6". For example, "3" with no entry gives 19 and "1" with no entry gives 24.
     */
    int getStateCode(String storyId) {
        GameStateTable gameState = gameStates.get(storyId);
        if (gameState != null) {
            return gameState.getState();
        }
        // 默认值
        int codeByDefault = 24;
        if (CoverResources.isSubCover(storyId)) {
            codeByDefault = 19;
        } else if (TextUtils.equals(storyId, "2")) {
            codeByDefault = 19;
        } else if (TextUtils.equals(storyId, "3")) {
            codeByDefault = 19;
        } else if (TextUtils.equals(storyId, "4")) {
            codeByDefault = 19;
        } else if (TextUtils.equals(storyId, "5")) {
            codeByDefault = 19;
        } else if (TextUtils.equals(storyId, "6")) {
            codeByDefault = 21;
        }
        return codeByDefault;
    }

    void reloadGameStates() {
        // Unlike loadGameStates, there is no 21-to-19 remap and no story "6" entry. A failed query
        // (null) leaves the states empty.
        List<GameStateTable> gslist = DatabaseController.getInstance().queryGameStateList();
        gameStates.clear();
        if (gslist != null) for (GameStateTable gs : gslist) {
            gameStates.put(gs.getStoryid(), gs);
        }
    }

    void setCurrentStory(String storyId) {
        // The given story is marked current and keeps its code. An id that is not in the map
        // leaves no story marked current.
        for (Map.Entry<String, GameStateTable> entry : gameStates.entrySet()) {
            String k = entry.getKey();
            GameStateTable v = entry.getValue();

            // 非当前章节的状态16改为24
            GameStateTable gameStateLast = v;
            int stateCode = gameStateLast.getState();
            if (stateCode == 16) {
                stateCode = 24;
            }
            boolean isCurrentStory = false;

            if (TextUtils.equals(k, storyId)) {
                isCurrentStory = true;
                v.setCurrent(isCurrentStory);
            } else {
                v.setCurrent(isCurrentStory);
                v.setState(stateCode);
            }
        }
    }

    /**
     * 保存所有游戏状态
     */
    void saveGameStates() {
        // Tables are saved one call at a time, in HashMap iteration order.
        for (Map.Entry<String, GameStateTable> entry : gameStates.entrySet()) {
            GameStateTable v = entry.getValue();
            DatabaseController.getInstance().saveGameState(v);
        }
    }

    /**
     * Same defaults as a load with no saved rows, but without story "6".
     */
    void resetGameStates() {
        gameStates.clear();
        gameStates.put("1", createGameState("1", 16, true));
        gameStates.put("2", createGameState("2", 19, false));
        gameStates.put("3", createGameState("3", 19, false));
        gameStates.put("4", createGameState("4", 19, false));
        gameStates.put("5", createGameState("5", 19, false));
        gameStates.put("1.1", createGameState("1.1", 19, false));
        gameStates.put("2.1", createGameState("2.1", 19, false));
    }

    /**
     * Returns a new map holding the same GameStateTable objects, so callers can change the map
     * freely, but edits to a table reach this manager.
     */
    HashMap<String, GameStateTable> copyGameStates() {
        return new HashMap<>(gameStates);
    }
}
