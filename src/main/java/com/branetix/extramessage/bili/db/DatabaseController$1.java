/*
 * Runnable that copies the live database file into the app root path under another file name, with
 * a debug log before and after the copy.
 */
package com.branetix.extramessage.bili.db;

import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.util.FileUtil;
import com.branetix.extramessage.bili.util.Logger;

class DatabaseController$1 implements Runnable {
    final DatabaseController databaseController;

    DatabaseController$1(DatabaseController controller) {
        this.databaseController = controller;
    }

    @Override
    public void run() {
        Logger.getInstance().debug("debug", "处于debug模式，开始复制数据库文件");
        // The root path and file name are joined with no separator added, so the root path's own
        // trailing separator decides where the copy lands.
        FileUtil.copyFile(DatabaseOpenHelper.DATABASE_PATH, EXmsgApp.getInstance().getRootPath() + "unknowmessage.sqlite");
        Logger.getInstance().debug("debug", "处于debug模式，复制数据库文件完成   >>>  " + EXmsgApp.getInstance().getRootPath() + "unknowmessage.sqlite");
    }
}
