/*
 * Moves player settings between the shared preference store and a serializable snapshot.
 * createSavedSetting reads three preference keys, the stored version and the game-state rows from
 * the database. restoreSettingAndData writes the preferences back, then either resets game state
 * or saves each stored row and reloads the in-memory state, and finally adds or updates any trade
 * rows. Both methods use the same preference key names, so a key renamed in one must be renamed in
 * the other.
 */
package com.branetix.extramessage.bili.model.savedata;

import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.GameStateTable;
import com.branetix.extramessage.bili.db.table.TradeTable;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.newmodel.savedata.BaseSaveModel;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.util.VersionUtil;

import java.io.Serializable;
import java.util.List;

public class GameSetting extends BaseSaveModel implements Serializable {

    private String statics_list;
    private int devtoolInputTime;
    private boolean mikoNameToggle;

    private List<GameStateTable> gameStateTables;
    private List<TradeTable> tradeTableList;
    private int appVer;

    public boolean isMikoNameToggle() {
        return mikoNameToggle;
    }

    public void setMikoNameToggle(boolean mikoNameToggle) {
        this.mikoNameToggle = mikoNameToggle;
    }

    public int getDevtoolInputTime() {
        return devtoolInputTime;
    }

    public void setDevtoolInputTime(int devtoolInputTime) {
        this.devtoolInputTime = devtoolInputTime;
    }

    public String getStaticslist() {
        return statics_list;
    }

    public void setStaticslist(String statics_list) {
        this.statics_list = statics_list;
    }

    public List<GameStateTable> getGameStateTables() {
        return gameStateTables;
    }

    public void setGameStateTables(List<GameStateTable> gameStateTables) {
        this.gameStateTables = gameStateTables;
    }

    public List<TradeTable> getTradeTableList() {
        return tradeTableList;
    }

    public void setTradeTableList(List<TradeTable> tradeTableList) {
        this.tradeTableList = tradeTableList;
    }

    public int getAppVer() {
        return appVer;
    }

    public void setAppVer(int appVer) {
        this.appVer = appVer;
    }

    public static GameSetting createSavedSetting() {
        GameSetting gameSetting = new GameSetting();
        gameSetting.setMikoNameToggle(PrefsStore.getBoolean("has_miko_appeared", false));
        gameSetting.setDevtoolInputTime(PrefsStore.getInt("input_dev_pass_times", 0));
        gameSetting.setStaticslist(PrefsStore.getString("statics_list", ""));

        gameSetting.setGameStateTables(DatabaseController.getInstance().queryGameStateList());
        // The stored "version" falls back to the running app's version code when the key is
        // absent, so a first save records the current version.
        gameSetting.setAppVer(PrefsStore.getInt("version", VersionUtil.getAppVersionCode()));
        return gameSetting;
    }

    public void restoreSettingAndData() {
        PrefsStore.putBoolean("has_miko_appeared", mikoNameToggle);
        PrefsStore.putInt("input_dev_pass_times", devtoolInputTime);
        PrefsStore.putString("statics_list", statics_list);
        // Restore writes the running app's version code, not the saved appVer, so after a restore
        // the preference reflects the installed build.
        PrefsStore.putInt("version", VersionUtil.getAppVersionCode());

        // An empty or missing state list triggers a full reset through resetState(true) instead of
        // saving nothing.
        if (ToolUtil.isListEmpty(gameStateTables)) {
            DatabaseController.getInstance().resetState(true);
        } else {
            for (GameStateTable dbost : gameStateTables) {
                DatabaseController.getInstance().saveGameState(dbost);
            }
            // The refresh runs only after every row is saved, so the game manager reloads the
            // complete restored set.
            GameManager.INSTANCE.refreshGameStateFromDB();
        }
        // Trade rows are added or updated one at a time, and an empty list leaves trade data
        // untouched.
        if(!ToolUtil.isListEmpty(tradeTableList)){
            for (TradeTable data : tradeTableList){
                DatabaseController.getInstance().addOrUpdateTradeInfo(data);
            }
        }

    }
}
