/*
 * Gathers diagnostic data for a feedback submission: device identification, app version, current
 * story id, game states, the Wepay and Alipay non-complete tables and trade records.
 * createFeedbackToJSONObj fills a fresh instance from GameManager and DatabaseController. It
 * serializes the instance with Gson and parses the text back into an org.json JSONObject. The map
 * and list setters merge into collections created with the object instead of replacing them.
 */
package com.branetix.extramessage.bili.model;

import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.AlipayNonCompeleteTable;
import com.branetix.extramessage.bili.db.table.GameStateTable;
import com.branetix.extramessage.bili.db.table.TradeTable;
import com.branetix.extramessage.bili.db.table.WepayNonCompeleteTable;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.util.VersionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 反馈提交参数
 */

public class FeedbackExtInfo implements Serializable {

    /**
     * deviceid : string
     * appversion : string
     * currentStoryid : string
     */

    /**
     * 设备唯一id
     */
    private String deviceid;
    /**
     * APP version
     */
    private String appversion;
    /**
     * 当前游玩的故事id
     */
    private String currentStoryid;
    /**
     * 游戏数据
     */
    private HashMap<String, GameStateTable> gameState = new HashMap<>();

    /**
     * These lists start empty and are only added to by their setters, so after construction the
     * getters return them rather than null.
     */
    private List<WepayNonCompeleteTable> wepayNonCompeleteTables = new ArrayList<>();
    private List<AlipayNonCompeleteTable> alipayNonCompeleteTables = new ArrayList<>();
    private List<TradeTable> tradeTables = new ArrayList<>();

    public FeedbackExtInfo() {
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getCurrentStoryid() {
        return currentStoryid;
    }

    public void setCurrentStoryid(String currentStoryid) {
        this.currentStoryid = currentStoryid;
    }

    public HashMap<String, GameStateTable> getGameState() {
        return gameState;
    }

    public void setGameState(HashMap<String, GameStateTable> gameState) {
        // Merges rather than replaces: a null or empty map is ignored and matching keys are
        // overwritten. For example, holding {a} and passing {a', b} leaves {a', b}.
        if (gameState != null && !gameState.isEmpty()) {
            this.gameState.putAll(gameState);
        }
    }

    public List<WepayNonCompeleteTable> getWepayNonCompeleteTables() {
        return wepayNonCompeleteTables;
    }

    public void setWepayNonCompeleteTables(List<WepayNonCompeleteTable> wepayNonCompeleteTables) {
        // Appends rather than replaces, so passing the same list twice stores each entry twice;
        // null or empty input is ignored.
        if (!ToolUtil.isListEmpty(wepayNonCompeleteTables)) {
            this.wepayNonCompeleteTables.addAll(wepayNonCompeleteTables);
        }
    }

    public List<AlipayNonCompeleteTable> getAlipayNonCompeleteTables() {
        return alipayNonCompeleteTables;
    }

    public void setAlipayNonCompeleteTables(List<AlipayNonCompeleteTable> alipayNonCompeleteTables) {
        // Same append rule: null or empty input is skipped, anything else is added after the
        // entries already held.
        if (!ToolUtil.isListEmpty(alipayNonCompeleteTables)) {
            this.alipayNonCompeleteTables.addAll(alipayNonCompeleteTables);
        }
    }

    public List<TradeTable> getTradeTables() {
        return tradeTables;
    }

    public void setTradeTables(List<TradeTable> tradeTables) {
        // Same append rule for trade records; nothing is removed or deduplicated.
        if (!ToolUtil.isListEmpty(tradeTables)) {
            this.tradeTables.addAll(tradeTables);
        }
    }

    /**
     * Each call builds a new instance and runs the three database queries on the calling thread.
     */
    public static JSONObject createFeedbackToJSONObj() throws JSONException {
        FeedbackExtInfo exinfo = new FeedbackExtInfo();
        exinfo.setDeviceid(DeviceUtil.getGuestIdentification());
        exinfo.setAppversion(VersionUtil.getAppVersionName());
        exinfo.setCurrentStoryid(
                GameManager.INSTANCE.getCurrentStoryid());
        exinfo.setGameState(
                GameManager.INSTANCE.getGameState());
        exinfo.setAlipayNonCompeleteTables(
                DatabaseController.getInstance().queryRemainAliPayCompeleteTrade());
        exinfo.setWepayNonCompeleteTables(
                DatabaseController.getInstance().queryRemainWePayCompeleteTrade());
        exinfo.setTradeTables(
                DatabaseController.getInstance().queryTradeInfoList());
        // The Gson text is re-parsed so callers get an org.json object. A JSONException is thrown
        // if that text does not parse as a JSON object.
        String exInfoJson = GsonUtil.INSTANCE.toString(exinfo);
        JSONTokener jsonTokener = new JSONTokener(exInfoJson);
        JSONObject per_feedback = new JSONObject(jsonTokener);
        return per_feedback;
    }
}
