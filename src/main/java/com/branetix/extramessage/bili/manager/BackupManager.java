/*
 * Keeps per-device backup copies of the game's save and settings files and restores them. Every
 * backup file name ends with the MD5 of the guest identification, and a settings backup is
 * accepted only when its stored id equals that same hash. Saves go under the user backup
 * directory, while settings and the deprecated progress, chapter and photo-map copies go under the
 * app backup directory. The path constants are computed when the class loads, so the app instance
 * must already exist when any member is first touched.
 */
package com.branetix.extramessage.bili.manager;

import android.text.TextUtils;

import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.base.EncryptedFileIO;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.helper.ChatJsonHelper;
import com.branetix.extramessage.bili.model.savedata.GameSetting;
import com.branetix.extramessage.bili.newmodel.savedata.BaseSaveModel;
import com.branetix.extramessage.bili.newmodel.savedata.SaveData;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.FileUtil;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MD5Util;
import com.branetix.extramessage.bili.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 游戏备份管理类
 */
public class BackupManager {
    //备份文件名
    @Deprecated
    private static final String progressBackupName = "progress_backup_" + MD5Util.MD5(DeviceUtil.getGuestIdentification());
    @Deprecated
    private static final String playedChapterBackupName = "played_chapter_backup_" + MD5Util.MD5(DeviceUtil.getGuestIdentification());
    @Deprecated
    private static final String settingsBackupName = "settings_backup_" + MD5Util.MD5(DeviceUtil.getGuestIdentification());
    @Deprecated
    private static final String photoMapsName = "photo_maps_" + MD5Util.MD5(DeviceUtil.getGuestIdentification());
    //获取文件地址
    @Deprecated
    public static final String progressBackupPath = EXmsgApp.getInstance().getBackupPath() + progressBackupName;
    @Deprecated
    public static final String playedChapterBackupPath = EXmsgApp.getInstance().getBackupPath() + playedChapterBackupName;
    @Deprecated
    public static final String photoMapsPath = EXmsgApp.getInstance().getBackupPath() + photoMapsName;

    /**
     * Uses the same device-hash suffix as the other names, so a different guest identification
     * gives a different file name, and restoreSaveData will not find the old one.
     */
    public static final String savesName = "saves_" + MD5Util.MD5(DeviceUtil.getGuestIdentification());
    public static final String savesPath = EXmsgApp.getInstance().getUserBackupPath() + savesName;
    public static final String settingsBackupPath = EXmsgApp.getInstance().getBackupPath() + settingsBackupName;

    public interface BackupCallback {
        void onBackupSuccess();

        void onBackupFailure();
    }

    /**
     * Returns the decrypted, parsed settings backup, or null when the file is missing, its text is
     * empty, or the parsed object fails isBackupValid.
     */
    public GameSetting loadSettingsBackup() {
        String settingsJson = null;

        try {
            // A missing file is only logged; settingsJson stays null, so the method falls through
            // to return null.
            settingsJson = EncryptedFileIO.readEncryptedText(new FileInputStream(settingsBackupPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        GameSetting backup = null;
        //进行解析
        if (StringUtil.noEmpty(settingsJson)) {
            GameSetting parsed = GsonUtil.INSTANCE.toObject(settingsJson, GameSetting.class);
            if (isBackupValid(parsed))
                backup = parsed;
            else
                Logger.getInstance().error("设置备份验证不通过");
        }
        return backup;
    }

    /**
     * 恢复存档
     */
    public SaveData restoreSaveData() {
        // The current save is deleted only when a backup is present, so without a backup the
        // current save is left untouched.
        File backup = new File(savesPath);
        File saveFile = SaveDataManager.getSaveFile();
        //有备份时清除已经存在的存档
        if (saveFile.exists() && backup.exists()) {
            FileUtil.safelyDelete(saveFile);
        }
        //如果备份文件存在,则进行恢复程序
        if (backup.exists()) {
            Logger.getInstance().info("", "发现游戏进度备份，启动恢复程序");
            // The backup is copied over the live save path and then read back from there, so a
            // successful restore also rewrites the live save file.
            FileUtil.copyFile(savesPath, SaveDataManager.getSavePath());
            String saveString = null;
            try {
                saveString = EncryptedFileIO.readEncryptedText(new FileInputStream(SaveDataManager.getSavePath()));
                SaveData saveData = null;
                if (StringUtil.noEmpty(saveString)) {
                    saveData = ChatJsonHelper.createSaveGson().fromJson(saveString, SaveData.class);
                    // Any story id other than "1", including a null one, sets the
                    // has_miko_appeared preference to true.
                    if (saveData !=null && !TextUtils.equals(saveData.getStoryid(), "1")) {
                        PrefsStore.putBoolean("has_miko_appeared", true);
                    }
                    return saveData;
                } else
                    Logger.getInstance().info("backup", "");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Reached when no backup exists, the decrypted text is empty, or the copied save cannot be
        // opened.
        return null;
    }

    /**
     * 开启备份程序
     */
    public void startGameBackup() {
        // The copy runs as a task that gives no completion signal, so a caller cannot tell when
        // the backup finished or whether it succeeded.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.getInstance().info("", "启用游戏备份程序,备份到   >>>   " + savesPath);
                FileUtil.copyFile(SaveDataManager.getSavePath(), savesPath);
                Logger.getInstance().info("", "游戏进度备份完成");
            }
        });
    }

    /**
     * 删除备份
     */
    public void deleteGameBackup() {
        File backup = new File(savesPath);
        backup.delete();
    }

    /**
     * 验证备份文件
     */
    private boolean isBackupValid(BaseSaveModel model) {
        if (model == null) {
            return false;
        } else {
            Logger.getInstance().info(model.toString() + "");
            // A model passes only when its id equals the MD5 of the current guest identification,
            // the same hash that is used in the file names.
            return TextUtils.equals(model.getId(), MD5Util.MD5(DeviceUtil.getGuestIdentification()));
        }
    }

    public void backupAll(final BackupCallback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The copies are chained with &&, so once one copy fails the later ones are
                // skipped and the callback reports failure. Photo maps are copied only after
                // progress succeeds, and played chapters only after both of those.
                boolean success = FileUtil.copyFile(SaveDataManager.getProgressPath(), progressBackupPath) &&
                        FileUtil.copyFile(SaveDataManager.getPhotoMapPath(), photoMapsPath);

                success = success && FileUtil.copyFile(SaveDataManager.getPlayedChapterPath(), playedChapterBackupPath);

                // The callback is called from inside the submitted task, and when callback is null
                // the result is dropped.
                if (callback != null) {
                    if (success)
                        callback.onBackupSuccess();
                    else
                        callback.onBackupFailure();
                }
            }
        });
    }

    /**
     * Requires both the backup directory and the saves file to exist, even though savesPath lies
     * under the user backup path rather than the backup path.
     */
    public static boolean hasBackupFiles() {
        return new File(EXmsgApp.getInstance().getBackupPath()).exists() && new File(savesPath).exists();
    }

    public static void resetDirectories() {
        String gamePath = EXmsgApp.getInstance().getBackupPath();
        String dataPath = EXmsgApp.getInstance().getSaveDataPath();
        File game = new File(gamePath);
        File data = new File(dataPath);

        // Both trees are deleted before they are recreated as empty directories, so every backup
        // and save file under them is lost.
        FileUtil.deleteFileSafely(gamePath);
        FileUtil.deleteFileSafely(dataPath);
        if (!game.exists()) {
            game.mkdirs();
        }
        if (!data.exists()) {
            data.mkdirs();
        }
    }

}
