/*
 * Converts a legacy save, made of a progress (begin) file, a played-chapters file and a photo-map
 * file, into the newer SaveData format and writes it as one encrypted save file. start checks
 * shouldTransform and, when conversion is wanted, hands a SaveTransformTask to TaskExecutor. The
 * task reads the old files through SaveFileReader, rebuilds the chat history by mapping old
 * chapter ids through a per-story id-map asset, rewrites the played-chapter set, normalizes photo
 * names, copies backed-up settings and then writes the result. Stages and the outcome are reported
 * through an optional TransformCallback, and the old files are deleted only if shouldTransform no
 * longer holds after the write.
 */
package com.branetix.extramessage.bili.manager;

import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.branetix.extramessage.bili.base.EncryptedFileIO;
import com.branetix.extramessage.bili.model.SubtitleLine;
import com.branetix.extramessage.bili.model.savedata.BeginData;
import com.branetix.extramessage.bili.model.savedata.GameSetting;
import com.branetix.extramessage.bili.model.savedata.PhotoSaveData;
import com.branetix.extramessage.bili.model.savedata.PlayedSaveData;
import com.branetix.extramessage.bili.model.savedata.PlayedSaveInfo;
import com.branetix.extramessage.bili.newmodel.IMessage;
import com.branetix.extramessage.bili.newmodel.StoryData;
import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.choice.ChoiceTextMessage;
import com.branetix.extramessage.bili.newmodel.idmap.IDMapEntry;
import com.branetix.extramessage.bili.newmodel.savedata.SaveData;
import com.branetix.extramessage.bili.newmodel.savedata.chatsave.BaseChatSaveData;
import com.branetix.extramessage.bili.newmodel.savedata.chatsave.ChatSave;
import com.branetix.extramessage.bili.newmodel.savedata.chatsave.UserChoiceSave;
import com.branetix.extramessage.bili.util.FileUtil;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * 数据转换管理类 旧存档转换到新存档
 */

public class UpdateSaveDataManager {

    /**
     * Maps a legacy story id to the asset name of its id map; only these four story ids have an
     * entry.
     */
    private static final HashMap<String, String> storyAssetNames = new HashMap<>();

    static {
        storyAssetNames.put("1", "idmap_story_s1");
        storyAssetNames.put("2", "idmap_story_s2");
        storyAssetNames.put("1.1", "idmap_story_e1");
        storyAssetNames.put("2.1", "idmap_story_e2");
    }

    /**
     * Supplies the legacy file locations, the save-validity check, restoreSetting and the output
     * path that the conversion uses.
     */
    private SaveDataManager saveFileManager;
    /**
     * May be null; each notify helper checks for null before calling it.
     */
    private TransformCallback transformCallback;

    public UpdateSaveDataManager(SaveDataManager fileManager, @Nullable TransformCallback transformCallback) {
        this.saveFileManager = fileManager;
        this.transformCallback = transformCallback;
    }

    /**
     * 如果 有旧存档 并且 没有新存档 开始转换
     */
    public void start() {
        // Decided before any work is scheduled; when no conversion is wanted the listener still
        // gets onFinished(false), so it receives an end signal even when nothing is converted.
        if (shouldTransform()) {
            transformLegacySave();
        } else {
            notifyFinished(false);
        }
    }

    /**
     * 是否需要转换
     */
    public static boolean shouldTransform() {
        // 没有新存档 并且 有旧存档 就需要转换
        return !SaveDataManager.getSaveFile().exists() && SaveDataManager.getProgressFile().exists();
    }

    /**
     * 转换旧存档
     */
    private void transformLegacySave() {
        // Only the progress file has to exist; the played and photo files are read later only if
        // present.
        File beginFile = saveFileManager.getProgressFile();
        File playedFile = saveFileManager.getPlayedChapterFile();
        File photoFile = saveFileManager.getPhotoMapFile();

        // 应该不会走到这里 因为本身是有旧存档才会走到最后转换方法的
        if (!beginFile.exists()) {
            // Without the progress file nothing is converted: the two companion files are removed,
            // and the listener gets onFinished(false) with no onStart before it.
            Logger.getInstance().error("UpdateSaveDataManager", "旧存档不存在");
            FileUtil.safelyDelete(playedFile);
            FileUtil.safelyDelete(photoFile);
            notifyFinished(false);
        } else {
            // The conversion is handed to TaskExecutor, and its outcome reaches the caller only
            // through the callback, not through a return value.
            TaskExecutor.execute(new SaveTransformTask(beginFile, playedFile, photoFile));
        }
    }

    /**
     * 转换任务接口回调
     */
    public TransformCallback getTransformSaveDataCallback() {
        return transformCallback;
    }

    /**
     * 设置接口回调
     */
    public void setTransformSaveDataCallback(TransformCallback transformCallback) {
        this.transformCallback = transformCallback;
    }

    private void notifyStarted() {
        if (transformCallback != null) transformCallback.onStart();
    }

    private void notifyFinished(boolean flag) {
        if (transformCallback != null) transformCallback.onFinished(flag);
    }

    private void notifyProgress(int value) {
        if (transformCallback != null) transformCallback.onProgress(value);
    }

    /**
     * Returns null for an empty story id or when the decrypted asset text is empty; otherwise it
     * parses the JSON into a map from legacy chapter id to IDMapEntry. The anonymous TypeToken
     * subclass keeps the generic value type, so Gson builds IDMapEntry values rather than plain
     * maps.
     */
    public static HashMap<String, IDMapEntry> loadIdMap(String storyId) {
        if (TextUtils.isEmpty(storyId)) {
            return null;
        }
        String idMapText = EncryptedFileIO.readEncryptedText(FileUtil.getAssetsInputStream(storyAssetNames.get(storyId)));
        if (TextUtils.isEmpty(idMapText)) {
            return null;
        }
        return GsonUtil.INSTANCE.toHashMap(idMapText, new TypeToken<HashMap<String, IDMapEntry>>() {
        }.getType());
    }

    /**
     * 转换任务
     */
    private class SaveTransformTask implements Runnable {

        /**
         * Filled step by step in run and serialized once at the end.
         */
        private SaveData saveData;
        private final File beginFile;
        private final File playedFile;
        private final File photoFile;
        /**
         * Source of the backed-up game settings that are copied into the new save.
         */
        private BackupManager reader;

        SaveTransformTask(File beginFile, File playedFile, File photoFile) {
            this.beginFile = beginFile;
            this.playedFile = playedFile;
            this.photoFile = photoFile;
            reader = new BackupManager();
        }

        @Override
        public void run() {
            SaveFileReader saveFileReader = new SaveFileReader(beginFile, playedFile, photoFile);
            // null here means the progress file was missing, unreadable or rejected by
            // isSaveValid; this failure is reported before onStart.
            BeginData beginData = saveFileReader.readBeginData();

            if (beginData == null) {
                Logger.getInstance().error("UpdateSaveDataManager", "beginData不存在");
                notifyFinished(false);
                return;
            }

            // onStart is sent only after the progress data has been read and validated; every
            // later failure still ends with onFinished(false).
            notifyStarted();

            // 为空判断
            String storyid = beginData.getStoryid();
            // The story id is required because it selects the id-map asset, the story data and the
            // played-chapter entry.
            if (TextUtils.isEmpty(storyid)) {
                Logger.getInstance().error("UpdateSaveDataManager", "storyid为空");
                notifyFinished(false);
                return;
            }

            saveData = new SaveData();

            // 存档
            List<BaseChatSaveData> chatSaves = buildChatSaves(beginData, storyid);
            // Reported before the null check below, so a failing run can show 30 before
            // onFinished(false).
            notifyProgress(30);

            // 为空判断
            if (chatSaves == null) {
                // Only a null list fails here, which happens when the progress data has no
                // subtitle lines. A missing id map or story data leaves the list empty, and the
                // run still saves it.
                Logger.getInstance().error("UpdateSaveDataManager", "转换存档为空");
                notifyFinished(false);
                return;
            }

            // 解锁存档处理
            HashMap<String, PlayedSaveInfo> playMap = new HashMap();
            // The legacy played map is edited in place and saved as a whole; the empty playMap is
            // used only when no legacy map could be read. Only the current story's entry changes:
            // its chapter ids are replaced by the ids of the converted chat saves whose type is
            // not CHOICE_TEXT, which includes the USER_TEXT choice records, and the HashSet drops
            // duplicates.
            HashMap<String, PlayedSaveInfo> playMapOld = saveFileReader.readPlayedMap();
            if (playMapOld != null) {
                PlayedSaveInfo savedDataInfo1 = playMapOld.get(storyid);
                if (savedDataInfo1 != null) {
                    HashSet<String> tmpChapterIdSet = new HashSet<>();
                    for (BaseChatSaveData baseChatSaveData : chatSaves) {
                        if (baseChatSaveData.getType() != IMessage.MessageType.CHOICE_TEXT) {
                            tmpChapterIdSet.add(baseChatSaveData.getId());
                        }
                    }

                    // 解锁存档处理
                    savedDataInfo1.getPlayedChapterid().clear();
                    savedDataInfo1.getPlayedChapterid().addAll(tmpChapterIdSet);
                }
            }
            notifyProgress(60);

            // 照片
            HashSet<String> tmpPhotoIdSet = new HashSet<>();
            // Only the keys of the old photo map are kept. Each key is passed through
            // cleanPhotoName and lowercased, so names that clean to the same lowercase string
            // collapse into one id.
            HashMap<String, SubtitleLine> photoMapOld = saveFileReader.readPhotoMap();
            if (photoMapOld != null) {
                for (String photoOld : photoMapOld.keySet()) {
                    tmpPhotoIdSet.add(GameManager.INSTANCE.cleanPhotoName(photoOld).toLowerCase());
                }
            }
            notifyProgress(80);

            // 设置
            GameSetting gameSetting = reader.loadSettingsBackup();
            // Settings are optional; without a backup, saveSetting is not called.
            if (gameSetting != null) {
                saveData.saveSetting(gameSetting);
            }
            notifyProgress(95);

            // 设置 storyId
            saveData.saveStoryid(beginData.getStoryid());
            // 设置 存档
            saveData.saveChat(chatSaves);
            // 设置 解锁存档
            saveData.savePlayedId(playMapOld != null ? playMapOld : playMap);
            // 设置 图库
            saveData.savePhotos(tmpPhotoIdSet);

            // 上面的步骤主要是为了完成 saveData 这个数据结构的填充
            // 恢复设置
            saveFileManager.restoreSetting(saveData);

            // 写入存档
            EncryptedFileIO.writeEncryptedFile(
                    saveFileManager.getSavePath(),
                    GsonUtil.INSTANCE.toString(saveData)
            );

            // The order above matters: SaveData is fully filled and passed to restoreSetting
            // before it is serialized with Gson and written encrypted to the save path, and 100 is
            // reported only after that write.
            notifyProgress(100);

            // 如果无需转换
            if (!shouldTransform()) {
                // shouldTransform is checked again, and once the new save file exists it returns
                // false, so the three legacy files are deleted. If the write left no save file,
                // they stay and a later start converts again; onFinished(true) is sent in both
                // cases.
                FileUtil.safelyDelete(beginFile);
                FileUtil.safelyDelete(playedFile);
                FileUtil.safelyDelete(photoFile);
            }

            Logger.getInstance().info("UpdateSaveDataManager", "转换完成");
            notifyFinished(true);
        }

        //region 构造 转换后的存档chatSaves
        // 存档转换
        private List<BaseChatSaveData> buildChatSaves(BeginData beginData, String storyid) {
            // Returns null when the progress data has no subtitle lines, and otherwise a list that
            // may stay empty.
            List<BaseChatSaveData> baseChatSaveDataList = null; // 最后要返回的list
            List<SubtitleLine> chapterIdList = beginData.getCurrentSubtitleLine();
            // With no subtitle lines there is nothing to convert. null is returned, and run()
            // reports the failure.
            if (ToolUtil.isListEmpty(chapterIdList)) {
                Logger.getInstance().error("UpdateSaveDataManager", "旧存档没有章节记录");
            } else {
                baseChatSaveDataList = new ArrayList<>();
                LinkedList<ChapterPair<String, String>> chapter2option = new LinkedList<>(); // 将 第一项（chapterid）与 第二项（chapterid对应的选项） 对应
                // 根据chatid 到 notsure id map 关联
                // 先将开始数据的 当前章节id列表 转换到 章节id和选项文本 组合 构成的 map
                collectChapters(chapterIdList, chapter2option);
                // 处理转换到旧存档chatId 到 新存档 chatSaves列表
                // 依靠转换到旧存档chatId 到 notsure 的 map找到新chatid
                fillChatSaves(baseChatSaveDataList, chapter2option, storyid);
            }
            return baseChatSaveDataList;
        }

        /**
         * 收集章节信息
         *
         * @param chapterList      历史chapterid列表
         */
        private void collectChapters(List<SubtitleLine> subtitleLineList, LinkedList<ChapterPair<String, String>> chapterList) {
            // Walks the subtitle lines once. Each time a non-empty chapter id differs from the
            // previous one, it opens a new pair and appends the previous pair to chapterList;
            // lastOption holds the text of the preceding line only when that line had type 3.
            // Example: lines (c1, type 1), (c1, type 3, "Yes"), (c2, type 1), (c3, type 1) give
            // [(c1, "Yes"), (c2, null)].
            ChapterPair<String, String> chapterInfo = null;
            String chapterIdLast = null;
            String lastOption = null;
            for (SubtitleLine subtitleLine : subtitleLineList) {
                if (!TextUtils.equals(chapterIdLast, subtitleLine.getChapterId()) && StringUtil.noEmpty(subtitleLine.getChapterId())) {
                    if (chapterInfo == null) {
                        // The first pair takes lastOption as its own choice text, so a type-3 line
                        // directly before the first chapter line is attached to that first
                        // chapter.
                        chapterInfo = ChapterPair.of(subtitleLine.getChapterId(), lastOption);
                    } else {
                        // For later pairs, a choice found just before the change goes to the
                        // chapter being closed, and only if that chapter has no text yet.
                        if (StringUtil.noEmpty(lastOption) && TextUtils.isEmpty(chapterInfo.second)) {
                            chapterInfo.setSecond(lastOption);
                        }

                        if (TextUtils.isEmpty(chapterInfo.first)) {
                            Logger.getInstance().error("UpdateSavedata", "第一项为空");
                            break;
                        }

                        chapterList.add(chapterInfo);
                        chapterInfo = ChapterPair.of(subtitleLine.getChapterId(), null);
                    }
                    chapterIdLast = subtitleLine.getChapterId();

                }

                // Reset to null on every non-type-3 line, so only a choice immediately before a
                // chapter change is carried over.
                lastOption = (subtitleLine.getType() == 3) ? subtitleLine.getText() : null;
            }
        }

        /**
         * 根据旧存档章节 填充 chatSaves 列表
         */
        private void fillChatSaves(List<BaseChatSaveData> chatSaves, LinkedList<ChapterPair<String, String>> chapter2option, String storyid) {
            // An empty chapter list, a missing or empty story, or a missing id map returns without
            // adding anything, leaving chatSaves empty but non-null.
            if (ToolUtil.isListEmpty(chapter2option)) {
                Logger.getInstance().error("旧存档id为空");
                return;
            }

            // id映射
            HashMap<String, IDMapEntry> notsure = loadIdMap(storyid);
            // chat概览
            StoryData story = StoryDataManager.INSTANCE.loadStory(storyid);

            if (story == null || story.getStoryData().isEmpty()) {
                Logger.d("story数据为空");
                return;
            }

            if (notsure == null) {
                Logger.d("id映射为空");
                return;
            }

            HashMap<String, BaseChatMessage> storyData = story.getStoryData();

            // 将转换到旧记录的 章节 转换到 新记录的 存档列表
            for (int i = 0; i < chapter2option.size(); i++) {
                ChapterPair<String, String> chapterPair = chapter2option.get(i);
                // Chapters absent from the id map, or with no entries, add nothing. Each mapped
                // entry becomes one ChatSave marked ZH_CN, in map order, so chatSaves follows the
                // legacy chapter order.
                IDMapEntry idMapEntry = notsure.get(chapterPair.first);
                if (idMapEntry != null) {
                    List<IDMapEntry.InnerType> entryList = idMapEntry.getEntryLists();
                    if (ToolUtil.isListEmpty(entryList)) {
                        continue;
                    }
                    // 加入章节记录
                    for (int j = 0; j < entryList.size(); j++) {
                        String id = entryList.get(j).getId();
                        IMessage.MessageType messageType = entryList.get(j).getType();
                        ChatSave chatSave = new ChatSave();
                        chatSave.setId(id);
                        chatSave.setLanguage(IMessage.Language.ZH_CN);
                        chatSave.setType(messageType);
                        chatSaves.add(chatSave);
                    }
                    // 加入选项记录
                    String optionId = idMapEntry.getOptionId();
                    String option = chapterPair.second;
                    // The choice record is added only when the entry's option id names a
                    // ChoiceTextMessage in the story. Its index comes from matching the saved
                    // choice text, which is null for chapters that had none.
                    BaseChatMessage baseChatMessage = storyData.get(optionId);
                    if (baseChatMessage instanceof ChoiceTextMessage) {
                        // 创建选项
                        UserChoiceSave userChoiceSave = new UserChoiceSave();
                        userChoiceSave.setId(optionId);
                        // 新方式获取 index
                        userChoiceSave.setOptionIndex(((ChoiceTextMessage) baseChatMessage).getChoiceIndexByString(option));
                        // Stored as USER_TEXT rather than CHOICE_TEXT, so the played-chapter
                        // filter in run keeps this id.
                        userChoiceSave.setType(IMessage.MessageType.USER_TEXT);
                        chatSaves.add(userChoiceSave);
                    }
                }
            }
        }
    }

    /**
     * 第二项可修改的 Pair，equals 与 android.support.v4.util.Pair 比较
     */
    private static class ChapterPair<F, S> {
        /**
         * first is the legacy chapter id; second is the choice text, which collectChapters can
         * fill in after the pair is created.
         */
        F first;
        S second;

        public ChapterPair(F first, S second) {
            this.first = first;
            this.second = second;
        }

        public void setSecond(S s) {
            this.second = s;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Pair)) {
                return false;
            } else {
                Pair pair = (Pair) other;
                return valuesEqual(pair.first, this.first) && valuesEqual(pair.second, this.second);
            }
        }

        private static boolean valuesEqual(Object left, Object right) {
            return left == right || left != null && left.equals(right);
        }

        @Override
        public int hashCode() {
            // A null value hashes as 0 and the two hashes are XORed, so (a, b) and (b, a) hash
            // alike.
            return (this.first == null ? 0 : this.first.hashCode()) ^ (this.second == null ? 0 : this.second.hashCode());
        }

        public static <A, B> ChapterPair<A, B> of(A first, B second) {
            return new ChapterPair<>(first, second);
        }
    }
    //endregion

    /**
     * 读取原存档
     */
    private class SaveFileReader {

        private final File beginFile;
        private final File playedFile;
        private final File photoFile;

        public SaveFileReader(File beginFile, File playedFile, File photoFile) {
            this.beginFile = beginFile;
            this.playedFile = playedFile;
            this.photoFile = photoFile;
        }

        /**
         * Returns null when the file reference is null, when reading, decrypting, parsing or
         * setting the progress flag throws, or when isSaveValid rejects the data. A missing file
         * leaves beginData null before the validity check runs.
         */
        public BeginData readBeginData() {
            BeginData beginData = null;

            if (beginFile != null) {
                try {
                    if (beginFile.exists()) {
                        String jsonStr = EncryptedFileIO.readEncryptedText(new FileInputStream(beginFile));
                        beginData = GsonUtil.INSTANCE.toObject(jsonStr, BeginData.class);
                        beginData.setGameProgress(true);
                    }
                } catch (Exception e) {
                    Logger.getInstance().error(e);
                    return null;
                }

                if (!saveFileManager.isSaveValid(beginData)) {
                    beginData = null;
                }
            }
            return beginData;
        }

        /**
         * Follows the readBeginData pattern: a null file, an exception, failed validity or a null
         * parse result each give null, and otherwise it returns the played map keyed by story id.
         */
        public HashMap<String, PlayedSaveInfo> readPlayedMap() {
            PlayedSaveData playedSaveData = null;
            HashMap<String, PlayedSaveInfo> hashMapBgm = null;
            if (playedFile != null) {
                try {
                    if (playedFile.exists()) {
                        String jsonStr = EncryptedFileIO.readEncryptedText(new FileInputStream(playedFile));
                        playedSaveData = GsonUtil.INSTANCE.toObject(jsonStr, PlayedSaveData.class);
                    }
                } catch (Exception e) {
                    Logger.getInstance().error(e);
                    return hashMapBgm;
                }

                // 是否有效
                if (saveFileManager.isSaveValid(playedSaveData) && playedSaveData != null) {
                    hashMapBgm = playedSaveData.getPlayedMap();
                }
            }

            return hashMapBgm;
        }

        /**
         * Returns the photo map only from data that passes isSaveValid; run uses its keys alone.
         */
        public HashMap<String, SubtitleLine> readPhotoMap() {
            PhotoSaveData photoSaveData = null;
            HashMap<String, SubtitleLine> photoMap = null;
            if (photoFile != null) {
                try {
                    if (photoFile.exists()) {
                        String jsonStr = EncryptedFileIO.readEncryptedText(new FileInputStream(photoFile));
                        photoSaveData = GsonUtil.INSTANCE.toObject(jsonStr, PhotoSaveData.class);
                    }
                } catch (Exception e) {
                    Logger.getInstance().error(e);
                    return photoMap;
                }

                if (saveFileManager.isSaveValid(photoSaveData) && photoSaveData != null) {
                    photoMap = photoSaveData.getPhotosMap();
                }
            }
            return photoMap;
        }
    }

    /**
     * 转换任务各阶段接口回调
     */
    public interface TransformCallback {
        /**
         * Sent once the progress data and story id have passed their checks, before any stage
         * progress.
         */
        void onStart();

        /**
         * A successful run reports 30, 60, 80, 95 and 100, in that order.
         */
        void onProgress(int progress);

        /**
         * true only after the new save has been written; false for each early exit, including when
         * start finds nothing to convert.
         */
        void onFinished(boolean success);
    }
}
