/*
 * ORMLite helper that owns the SQLite file and creates five tables: trades, three providers'
 * pending payments and game states. It also hands out Dao objects that are cached after first use.
 * The constructor opens the database at once, which triggers onCreate on a fresh install or
 * onUpgrade when the stored version is older. An upgrade runs the version-specific migrations,
 * records the new version, then calls onCreate, so any table missing from the old schema is
 * created.
 */
package com.branetix.extramessage.bili.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.db.table.AlipayNonCompeleteTable;
import com.branetix.extramessage.bili.db.table.GameStateTable;
import com.branetix.extramessage.bili.db.table.QQpayNonCompeleteTable;
import com.branetix.extramessage.bili.db.table.TradeTable;
import com.branetix.extramessage.bili.db.table.WepayNonCompeleteTable;
import com.branetix.extramessage.bili.util.Logger;

import java.sql.SQLException;

/**
 * @类介绍: 数据库操作帮助类
 * 本地数据库用于记录订单和游戏状态
 * <p>
 * OrmLiteSqliteOpenHelper通过getDao获取Dao类(注意Dao是一个特殊的接口，
 * 每个不同的类类型，它都能由getDao来指定)
 */
public class DatabaseOpenHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "extramessage.sqlite";

    /**
     * When an installed database carries a lower version than this, onUpgrade runs with that older
     * value as oldVersion.
     */
    private static final int DATABASE_VERSION = 3;

    public static final String DB_ASSET_PATH = "databases/" + DATABASE_NAME;

    /**
     * Evaluated when the class loads, so the application context must already be available before
     * this class is first used.
     */
    public static final String DATABASE_PATH = EXmsgApp.getContext().getDatabasePath(DATABASE_NAME).getPath();

    /**
     * 各表的Dao，首次使用时创建
     */
    private Dao<TradeTable, Integer> tradeDao;
    private Dao<WepayNonCompeleteTable, String> wepayNonCompeleteDao;
    private Dao<QQpayNonCompeleteTable, String> qqpayNonCompeleteDao;
    private Dao<AlipayNonCompeleteTable, String> alipayNonCompeleteDao;
    private Dao<GameStateTable, String> gameStateDao;

    public DatabaseOpenHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private DatabaseOpenHelper(Context context, String databaseName,
                               SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
        // Opening the database here makes the create and upgrade callbacks run during construction
        // rather than on the first Dao call.
        this.getWritableDatabase();
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // IfNotExists lets onUpgrade call this method again without failing on tables that
            // already exist.
            TableUtils.createTableIfNotExists(connectionSource, TradeTable.class);
            TableUtils.createTableIfNotExists(connectionSource, WepayNonCompeleteTable.class);
            TableUtils.createTableIfNotExists(connectionSource, AlipayNonCompeleteTable.class);
            TableUtils.createTableIfNotExists(connectionSource, QQpayNonCompeleteTable.class);
            TableUtils.createTableIfNotExists(connectionSource, GameStateTable.class);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.getInstance().error(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Migrations run before onCreate, so the ALTER works on the old trade table before any
            // missing tables are created.
            updateVersion(connectionSource, oldVersion);
            sqLiteDatabase.setVersion(newVersion);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error(e);
        }
    }

    /**
     * 更新表格版本
     *
     * @param connectionSource
     * @param oldVersion       老版本
     */
    private void updateVersion(ConnectionSource connectionSource, int oldVersion) {
        // For example, an upgrade from 2 to 3 adds the gift_code column, while from 3 upward
        // nothing runs here. A fresh install never reaches this branch because it goes through
        // onCreate instead.
        if (oldVersion < 3) {
            try {
                // The raw SQL names table trade directly, so it depends on TradeTable mapping to
                // that table name.
                getTradeDao().executeRawNoArgs("alter table trade add gift_code string");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each getter creates its Dao on the first call and returns the cached field afterwards;
     * getDao can throw SQLException, which callers handle.
     */
    public Dao<TradeTable, Integer> getTradeDao() throws SQLException {
        if (tradeDao == null) {
            tradeDao = getDao(TradeTable.class);
        }
        return tradeDao;
    }

    public Dao<WepayNonCompeleteTable, String> getWepayNonCompeleteDao() throws SQLException {
        if (wepayNonCompeleteDao == null) {
            wepayNonCompeleteDao = getDao(WepayNonCompeleteTable.class);
        }
        return wepayNonCompeleteDao;
    }

    public Dao<QQpayNonCompeleteTable, String> getQQpayNonCompeleteDao() throws SQLException {
        if (qqpayNonCompeleteDao == null) {
            qqpayNonCompeleteDao = getDao(QQpayNonCompeleteTable.class);
        }
        return qqpayNonCompeleteDao;
    }

    public Dao<AlipayNonCompeleteTable, String> getAlipayNonCompeleteDao() throws SQLException {
        if (alipayNonCompeleteDao == null) {
            alipayNonCompeleteDao = getDao(AlipayNonCompeleteTable.class);
        }
        return alipayNonCompeleteDao;
    }

    public Dao<GameStateTable, String> getGameStateDao() throws SQLException {
        if (gameStateDao == null) {
            gameStateDao = getDao(GameStateTable.class);
        }
        return gameStateDao;
    }
}
