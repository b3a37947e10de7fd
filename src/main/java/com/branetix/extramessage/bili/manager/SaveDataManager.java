/*
 * Keeps the game's single in-memory save, stored as an encrypted JSON file named from an MD5 of
 * the device's guest identification. loadSaveData reads and caches the file, falling back to
 * BackupManager when asked. It checks that the save belongs to this device, and if not it deletes
 * the file and posts a sticky SaveDataAuthFailedEvent. saveData copies the current game settings
 * into the save, writes it encrypted, then has GameStateManager persist its states; saveDataAsync
 * runs the same work on TaskExecutor. The static getters give the locations of the save file and
 * of the deprecated files.
 */
package com.branetix.extramessage.bili.manager;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.base.EncryptedFileIO;
import com.branetix.extramessage.bili.busevents.SaveDataAuthFailedEvent;
import com.branetix.extramessage.bili.define.ErrorTips;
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
import com.branetix.extramessage.bili.util.ToolUtil;

import java.io.File;
import java.io.FileInputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * 1.加载/保存/解析存档；
 * 2.存档管理类,维护着游戏中唯一一份存档内存，通过getSaveData()获取;
 * 3.所有游戏数据统一保存在SaveData中；
 * 4.APK升级时，进行新版本存档填充；
 */

public class SaveDataManager {

    /**
     * 被替换的字段，不再使用
     */
    @Deprecated
    private static final String progressFileName = "progress_"
            + MD5Util.MD5(DeviceUtil.getGuestIdentification());
    @Deprecated
    private static final String playedChapterFileName = "played_chapter_"
            + MD5Util.MD5(DeviceUtil.getGuestIdentification());
    @Deprecated
    private static final String photoMapFileName = "photo_map_"
            + MD5Util.MD5(DeviceUtil.getGuestIdentification());
    /**
     * 存档文件名+路徑
     */
    private static final String saveFileName = "saves_"
            + MD5Util.MD5(DeviceUtil.getGuestIdentification());
    /**
     * Read from the application instance when the class is initialised, so EXmsgApp must be set up
     * before this class is first used.
     */
    private static final String saveDirectory = EXmsgApp.getInstance().getSaveDataPath();
    /**
     * 当前存档 , 本地存档
     */
    private SaveData currentSave;

    private BackupManager saveHelper;
    private UpdateSaveDataManager updateManager;

    /**
     * Package-private; only the backup helper is created here, while updateManager is created on
     * the first startUpdate call.
     */
    SaveDataManager() {
        saveHelper = new BackupManager();
    }

    /**
     * 加载存档数据
     * 1、加载当前应用目前的存储存档数据；
     * 2、如果当前存档不存在或者异常，则加载备份的存档数据；
     * 3、将存档数据转化成SaveData对象
     * 4、设置当前应用内存中的一份SaveData数据为存档数据；
     *
     * @param isRestore 如果（true）当前存档不存在或者加载异常，则是否加载备份的存档数据；
     */
    SaveData loadSaveData(boolean isRestore) {
        // Once a save is cached it is returned at once, without rereading or rechecking the file,
        // whatever isRestore is.
        if (currentSave != null) {
            return currentSave;
        }

        File saveFile = getSaveFile();
        boolean needRestore = false;

        // A missing file with isRestore false leaves currentSave null, and that null flows on to
        // the validity check.
        if (!saveFile.exists()) {
            Logger.ds("存档不存在");
            if (isRestore) {
                Logger.ds("读取备份存档...");
                needRestore = true;
                currentSave = saveHelper.restoreSaveData();
            } else {
                Logger.ds("不需要读取存档备份");
            }
        } else {
            try {
                // The file is decrypted to text and then parsed; any failure in either step,
                // including malformed JSON, lands in the catch.
                String encryptedText = EncryptedFileIO.readEncryptedText(new FileInputStream(saveFile));
                currentSave = ChatJsonHelper.createSaveGson().fromJson(encryptedText, SaveData.class);
                Logger.ds("读取存档文件...");
            } catch (Exception e) {
                // The unreadable file is deleted and the error reported before any restore, so it
                // is not parsed again on a later load.
                FileUtil.safelyDelete(saveFile);
                ToolUtil.umengErrorStatistics(EXmsgApp.getContext(), e);
                Logger.ds("Exception: 存档解析失败");

                if (isRestore) {
                    Logger.ds("Exception: 恢复存档");
                    needRestore = true;
                    currentSave = saveHelper.restoreSaveData();
                }
            }
        }

        // isSaveValid treats null as valid. A missing save with no backup therefore still takes
        // this branch, starts a backup and returns null instead of posting the failure event.
        if (isSaveValid(currentSave)) {
            // 备份当前的存档数据
            saveHelper.startGameBackup();
            if (needRestore) {
                // Only a save that came from the backup has its stored settings applied back
                // through restoreSettingAndData.
                restoreSetting(currentSave);
            }
            // Any story id other than "1" sets the has_miko_appeared preference; it is only ever
            // set to true here, never cleared.
            if (currentSave != null && !TextUtils.equals(currentSave.getStoryid(), "1")
                    && !PrefsStore.getBoolean("has_miko_appeared", false)) {
                PrefsStore.putBoolean("has_miko_appeared", true);
            }
            return currentSave;
        } else {
            // 销毁存档数据，避免混乱
            FileUtil.safelyDelete(saveFile);
            // Posted sticky, so a subscriber that registers after this load still receives the
            // message.
            EventBus.getDefault().postSticky(new SaveDataAuthFailedEvent("存档验证不通过，执行销毁非法存档程序...\n请勿共享存档或者修改存档文件！"));
            return null;
        }
    }

    /**
     * Does nothing when the save or its setting is null.
     */
    void restoreSetting(SaveData saveData) {
        if (saveData != null && saveData.getSetting() != null) {
            GameSetting setting = saveData.getSetting();
            if (setting != null) {
                setting.restoreSettingAndData();
            }
        }
    }

    /**
     * 保存存档
     */
    public void saveData(
            final SaveData data,
            final GameStateManager gameStateMgr,
            @Nullable final SaveCallback callback) {

        // Error code 10001 is for a null save and 10010 for empty JSON; both return before
        // anything is written.
        if (data == null) {
            notifyFailure(callback, 10001);
            return;
        }
        // 保存当前的游戏设置
        data.saveSetting(GameSetting.createSavedSetting());
        String json = GsonUtil.INSTANCE.toString(data);
        if (TextUtils.isEmpty(json)) {
            notifyFailure(callback, 10010);
            return;
        }
        // 写入存档文件
        EncryptedFileIO.writeEncryptedFile(getSavePath(), json);
        gameStateMgr.saveGameStates();
        notifySuccess(callback);
    }

    /**
     * Null data returns with no callback at all. Otherwise the callback runs on a TaskExecutor
     * thread, not the caller's thread.
     */
    public void saveDataAsync(
            final SaveData data,
            final GameStateManager gameStateMgr,
            @Nullable final SaveCallback callback) {
        if (data != null) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    saveData(data, gameStateMgr, callback);
                }
            });
        }
    }

    /**
     * The error toast is shown only when a callback is given, so callers passing null get no
     * visible failure.
     */
    private void notifyFailure(SaveCallback callback, int errorCode) {
        if (callback != null) {
            callback.onFailure();
            ErrorTips.showErrorToast(errorCode);
        }
    }

    private void notifySuccess(SaveCallback callback) {
        Logger.getInstance().info("saves", "保存成功");
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Check the save is valid or not
     *
     * @param save
     * @return valid if true, otherwise false.
     */
    public boolean isSaveValid(BaseSaveModel save) {
        // A null save counts as valid. Otherwise the save's id must equal the MD5 of this device's
        // guest identification, so a save written on another device has a different id and fails.
        if (save == null) {
            return true;
        }
        Logger.getInstance().info(save.toString());
        return TextUtils.equals(save.getId(),
                MD5Util.MD5(DeviceUtil.getGuestIdentification()));
    }

    /**
     * 保存结果回调
     */
    public interface SaveCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * The File getters join directory and name with the File(parent, child) constructor.
     */
    public static File getProgressFile() {
        return new File(saveDirectory, progressFileName);
    }

    public static File getPlayedChapterFile() {
        return new File(saveDirectory, playedChapterFileName);
    }

    public static File getPhotoMapFile() {
        return new File(saveDirectory, photoMapFileName);
    }

    public static File getSaveFile() {
        return new File(saveDirectory, saveFileName);
    }

    /**
     * The String getters concatenate directly, so they name the same file as the File getters only
     * when saveDirectory ends with a separator.
     */
    public static String getProgressPath() {
        return saveDirectory + progressFileName;
    }

    public static String getPlayedChapterPath() {
        return saveDirectory + playedChapterFileName;
    }

    public static String getPhotoMapPath() {
        return saveDirectory + photoMapFileName;
    }

    public static String getSavePath() {
        return saveDirectory + saveFileName;
    }

    /**
     * The manager is created once and keeps the callback from the first call; callbacks passed
     * later are ignored, but start runs on every call.
     */
    public void startUpdate(@Nullable UpdateSaveDataManager.TransformCallback callback) {
        if (updateManager == null) {
            updateManager = new UpdateSaveDataManager(this, callback);
        }
        updateManager.start();
    }

    /**
     * 删除存档备份
     */
    public void release() {
        // Only the backup is deleted; the main save file and the cached save are left as they are.
        saveHelper.deleteGameBackup();
    }

}
