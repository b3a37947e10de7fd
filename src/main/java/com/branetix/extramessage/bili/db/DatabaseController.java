/*
 * Single entry point to the local SQLite store, wrapping one DatabaseOpenHelper built from the app
 * context. It reads and writes the pending-payment tables for three payment providers, the
 * completed trade table and the per-story game-state table. Each method catches database errors,
 * prints them and reports the failure as a null list or a false result instead of throwing. Saving
 * a trade whose auth passes ChapterAuthUtils.checkAuth also marks that product's story as state 20
 * in GameManager. resetState seeds default story states once, guarded by a preference flag.
 */
package com.branetix.extramessage.bili.db;

import android.support.annotation.NonNull;

import com.j256.ormlite.stmt.QueryBuilder;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.db.table.AlipayNonCompeleteTable;
import com.branetix.extramessage.bili.db.table.GameStateTable;
import com.branetix.extramessage.bili.db.table.QQpayNonCompeleteTable;
import com.branetix.extramessage.bili.db.table.TradeTable;
import com.branetix.extramessage.bili.db.table.WepayNonCompeleteTable;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.define.GameFields;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.sql.SQLException;
import java.util.List;

public class DatabaseController {

    /**
     * Null until the first getInstance call creates the controller.
     */
    private static DatabaseController INSTANCE;

    /**
     * Built once in the constructor; the helper's constructor opens a writable database, so
     * creating the controller already touches the file and may run create or upgrade.
     */
    private DatabaseOpenHelper databaseOpenHelper;

    protected DatabaseController() {
        databaseOpenHelper = new DatabaseOpenHelper(EXmsgApp.getContext());
    }

    /**
     * Calling this early makes the singleton, and so the database, exist before the first query.
     */
    public static void init() {
        getInstance();
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building a controller.
     */
    public static DatabaseController getInstance() {
        if (INSTANCE == null) {
            synchronized (DatabaseController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DatabaseController();
                }
            }
        }
        return INSTANCE;
    }

    public void close() {
        databaseOpenHelper.close();
    }

    public void copyDB2SDCard() {
    }

    /**
     * 重置各章节的游戏状态
     *
     * @param forceStateResetOnceTime 是否强制重置游戏状态，否则只重置一次
     */
    public void resetState(boolean forceStateResetOnceTime) {
        // The reset runs when the flag is unset or the reset is forced. For example, on the first
        // call with false the flag is false, so the reset runs and sets it. A later call with
        // false finds it true and skips. cleanTables passes true to reseed anyway.
        if (!PrefsStore.getBoolean("reset_state", false) || forceStateResetOnceTime) {
            // 只重置一次
            PrefsStore.putBoolean("reset_state", true);
            // Story "1" is the only row written as current, so getCurrentStoryid finds it after a
            // reset. Stories "1.1" to "5" start at 19 and "6" at 21.
            saveGameState("1", 16, true);
            saveGameState("1.1", 19, false);
            saveGameState("2", 19, false);
            saveGameState("2.1", 19, false);
            saveGameState("3", 19, false);
            saveGameState("4", 19, false);
            saveGameState("5", 19, false);
            saveGameState("6", 21, false);
        }
    }

    /**
     * 查询出所有正在支付的trade
     */
    public List<WepayNonCompeleteTable> queryRemainWePayCompeleteTrade() {
        // Stays null if the query throws, so callers must handle null as well as an empty list.
        List<WepayNonCompeleteTable> tradeInfoLs = null;
        try {
            tradeInfoLs = databaseOpenHelper.getWepayNonCompeleteDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tradeInfoLs;
    }

    /**
     * 查询出所有正在支付的trade
     */
    public List<QQpayNonCompeleteTable> queryRemainQQPayCompeleteTrade() {
        List<QQpayNonCompeleteTable> tradeInfoLs = null;
        try {
            List<QQpayNonCompeleteTable> nonCompeleteTables = databaseOpenHelper.getQQpayNonCompeleteDao().queryForAll();
            // A null from queryForAll and a thrown SQLException both end with a null return; only
            // the null case is logged.
            if (nonCompeleteTables == null) {
                Logger.d("queryRemainQQPayCompeleteTrade: qq表为null 空");
            } else {
                tradeInfoLs = nonCompeleteTables;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tradeInfoLs;
    }

    /**
     * 查询出所有正在支付的trade
     */
    public List<AlipayNonCompeleteTable> queryRemainAliPayCompeleteTrade() {
        List<AlipayNonCompeleteTable> tradeInfoLs = null;
        try {
            tradeInfoLs = databaseOpenHelper.getAlipayNonCompeleteDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tradeInfoLs;
    }


    /**
     * 查询出某一项商品已支付的订单
     *
     * @param product
     */
    public List<TradeTable> queryTradeInfo(@NonNull String product) {
        List<TradeTable> tradeInfoLs = null;
        try {
            // A fresh builder is taken from the Dao each call, so filters never carry over between
            // queries.
            QueryBuilder<TradeTable, Integer> queryBuilder = databaseOpenHelper.getTradeDao().queryBuilder();
            // The column is named by string and must match the column name mapped in TradeTable;
            // if it doesn't, prepare or query throws and the method returns null.
            queryBuilder.where().eq("productId", product);

            tradeInfoLs = databaseOpenHelper.getTradeDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tradeInfoLs;
    }

    /**
     * 查询出某个故事下用户的所有订单，按时间顺序排列
     *
     * @param storyId 故事id
     */
    public List<TradeTable> queryTradeInfoByStoryid(@NonNull String storyId) {
        List<TradeTable> tradeInfoLs = null;
        try {
            QueryBuilder<TradeTable, Integer> queryBuilder = databaseOpenHelper.getTradeDao().queryBuilder();
            queryBuilder.where().eq("story_id", storyId);
            // Ascending is true, so the oldest create_time comes first.
            queryBuilder.orderBy("create_time", true);

            tradeInfoLs = databaseOpenHelper.getTradeDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tradeInfoLs;
    }


    /**
     * 清空表
     */
    public void cleanTables() {
        try {
            // Deletes by loading every row and passing the list back to delete. Trades and game
            // states are cleared, but the three pending-payment tables are not touched.
            List<TradeTable> tradeTables = queryTradeInfoList();
            databaseOpenHelper.getTradeDao().delete(tradeTables);

            List<GameStateTable> gameStateTables = queryGameStateList();
            databaseOpenHelper.getGameStateDao().delete(gameStateTables);
            // Runs only if both deletes succeed; it reseeds the default states with the preference
            // flag ignored, so the game-state table is not left empty.
            resetState(true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<TradeTable> queryTradeInfoList() {
        List<TradeTable> tradeInfoLs = null;
        try {
            tradeInfoLs = databaseOpenHelper.getTradeDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tradeInfoLs;
    }

    public List<GameStateTable> queryGameStateList() {
        List<GameStateTable> tradeInfoLs = null;
        try {
            tradeInfoLs = databaseOpenHelper.getGameStateDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tradeInfoLs;
    }

    /**
     * 存储 alipayNonCompeleteTable
     *
     * @param alipayNonCompeleteTable
     */
    public boolean addOrUpdateAlipayNonCompelete(@NonNull AlipayNonCompeleteTable alipayNonCompeleteTable) {
        boolean result = false;
        // An invalid row is never written and yields false; the same guard pattern is used for the
        // other pending tables and for trades.
        if (alipayNonCompeleteTable.checkValided()) {
            try {
                // createOrUpdate inserts when no row has this id and otherwise overwrites it, so
                // saving the same pending order twice keeps one row.
                databaseOpenHelper.getAlipayNonCompeleteDao().createOrUpdate(alipayNonCompeleteTable);
                result = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 存储 qqpayNonCompeleteTable
     *
     * @param qqpayNonCompeleteTable
     */
    public boolean addOrUpdateQQpayNonCompelete(@NonNull QQpayNonCompeleteTable qqpayNonCompeleteTable) {
        boolean result = false;
        if (qqpayNonCompeleteTable.checkValided()) {
            try {
                databaseOpenHelper.getQQpayNonCompeleteDao().createOrUpdate(qqpayNonCompeleteTable);
                result = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 存储 wepayCompelete
     *
     * @param wepayNonCompeleteTable
     */
    public boolean addOrUpdateWepayNonCompelete(@NonNull WepayNonCompeleteTable wepayNonCompeleteTable) {
        boolean result = false;
        if (wepayNonCompeleteTable.checkValided()) {
            try {
                databaseOpenHelper.getWepayNonCompeleteDao().createOrUpdate(wepayNonCompeleteTable);
                result = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 存储新增的订单
     *
     * @param tradeTable
     */
    public boolean addOrUpdateTradeInfo(@NonNull TradeTable tradeTable) {
        boolean result = false;
        if (tradeTable.checkValided()) {
            try {
                databaseOpenHelper.getTradeDao().createOrUpdate(tradeTable);
                // The unlock runs only after the trade row is stored; if createOrUpdate throws, no
                // state changes. Unlike authGameByStoryid, it sets state 20 whatever the current
                // state is and does not call saveGameStateToLocal.
                if (ChapterAuthUtils.checkAuth(tradeTable.getAuth())) {
                    GameManager.INSTANCE.saveStoryState(CoverResources.normalizeCoverKey(tradeTable.getProductId()), 20);
                }
                result = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 保存游戏状态
     *
     * @param storyid
     * @param state
     */
    public boolean saveGameState(String storyid, int state, boolean isCurrent) {
        // Builds a new row object on each call, so any existing row with the same id is
        // overwritten by one holding only the fields set here.
        boolean result = false;
        try {
            GameStateTable gameStateTable = new GameStateTable();
            gameStateTable.setStoryid(storyid);
            gameStateTable.setState(state);
            gameStateTable.setCurrent(isCurrent);
            // A row failing valided() is skipped silently and the method returns false.
            if (gameStateTable.valided()) {
                databaseOpenHelper.getGameStateDao().createOrUpdate(gameStateTable);
                Logger.getInstance().info("saveState", "保存成功  >>>  " + storyid + "   state  =  " + GameFields.StateNames.getStateName(state) + "  iscurrent  =  " + isCurrent);
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存游戏状态表
     *
     * @param gameStateTable
     */
    public boolean saveGameState(GameStateTable gameStateTable) {
        boolean result = false;
        try {
            // Null is rejected here, since this overload takes a row built by the caller.
            if (gameStateTable != null && gameStateTable.valided()) {
                databaseOpenHelper.getGameStateDao().createOrUpdate(gameStateTable);
                Logger.getInstance().info("saveState", "保存成功  >>>  " + gameStateTable.getStoryid() + "   state  =  " + GameFields.StateNames.getStateName(gameStateTable.getState()) + "  iscurrent  =  " + gameStateTable.isCurrent());
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 返回当前故事的id，找不到时为"1"
     */
    public String getCurrentStoryid() {
        // Returned when there are no rows, none is marked current, or any exception occurs.
        String defaultStoryid = "1";

        try {
            List<GameStateTable> currents = databaseOpenHelper.getGameStateDao().queryForAll();
            if (!ToolUtil.isListEmpty(currents)) {
                // Rows are scanned in the order queryForAll returns them, and the first one marked
                // current wins if several are.
                for (GameStateTable current : currents) {
                    if (current.isCurrent()) {
                        return current.getStoryid();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultStoryid;
    }

    /**
     * 删除wepay的nocompelete
     *
     * @param orderId
     */
    public boolean deleteWepayNonCompelete(String orderId) {
        boolean result = false;
        try {
            // deleteById returns the number of rows removed; 0 means no pending order had this id,
            // which is logged as a failure and gives false.
            int deleteid = databaseOpenHelper.getWepayNonCompeleteDao().deleteById(orderId);
            if (deleteid > 0) {
                Logger.getInstance().info("trade", "未完成订单删除成功  >>>  订单号：" + orderId);
            } else {
                Logger.getInstance().info("trade", "未完成订单删除失败  >>>  订单号：" + orderId);
            }
            if (deleteid > 0) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除qqpay的nocompelete
     *
     * @param orderId
     */
    public boolean deleteQQpayNonCompelete(String orderId) {
        boolean result = false;
        try {
            // Same count check as the WeChat Pay delete, against the QQ Pay pending table.
            int deleteid = databaseOpenHelper.getQQpayNonCompeleteDao().deleteById(orderId);
            if (deleteid > 0) {
                Logger.getInstance().info("trade", "未完成订单删除成功  >>>  订单号：" + orderId);
            } else {
                Logger.getInstance().info("trade", "未完成订单删除失败  >>>  订单号：" + orderId);
            }
            if (deleteid > 0) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除alipay的nocompelete
     *
     * @param orderId
     */
    public boolean deleteAlipayNonCompelete(String orderId) {
        boolean result = false;
        try {
            // Same count check, against the Alipay pending table.
            int deleteid = databaseOpenHelper.getAlipayNonCompeleteDao().deleteById(orderId);
            if (deleteid > 0) {
                Logger.getInstance().info("trade", "未完成订单删除成功  >>>  订单号：" + orderId);
            } else {
                Logger.getInstance().info("trade", "未完成订单删除失败  >>>  订单号：" + orderId);
            }
            if (deleteid > 0) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除订单
     *
     * @param tradeTable
     */
    public boolean deleteTradeInfo(@NonNull TradeTable tradeTable) {
        boolean result = false;
        try {
            // delete matches the row by the object's id field, so the passed object needs its id
            // set; other fields are not compared.
            int deleteid = databaseOpenHelper.getTradeDao().delete(tradeTable);
            if (deleteid > 0) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
