/*
 * Coordinates a story-chat game's progress through one enum singleton. init builds the language,
 * played-node, photo, game-state, save-data and delay helpers and lets the save manager run its
 * update; it then loads the SaveData and restores played nodes, unlocked photos, the current
 * story, the chat history and game states. Three message lists hold shared state: chatMessages is
 * the shown history, offlineChatMessages holds messages waiting for their display time, and
 * gameMessages holds notification copies rebuilt on every save. Saving works the other way:
 * buildSaveData snapshots the chat up to the first choice, the pending or projected offline
 * messages, played nodes, photos and the story id, and saveToStorage hands that snapshot to the
 * save manager. Most methods reach helpers that stay null until init has run.
 */
package com.branetix.extramessage.bili.manager;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.busevents.CallToRefreshChatEvent;
import com.branetix.extramessage.bili.busevents.ChangeChapterEvent;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.db.ChapterAuthUtils;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.GameStateTable;
import com.branetix.extramessage.bili.db.table.TradeTable;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.model.PlayerUserInfo;
import com.branetix.extramessage.bili.model.savedata.PlayedSaveInfo;
import com.branetix.extramessage.bili.newmodel.IMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.base.BaseChatMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.choice.ChoiceTextMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.choice.ChoiceTextModel;
import com.branetix.extramessage.bili.newmodel.chatmessage.gamemessage.GameMessageImpl;
import com.branetix.extramessage.bili.newmodel.chatmessage.systemmessage.SystemTimeTipsMessage;
import com.branetix.extramessage.bili.newmodel.chatmessage.usermessage.UserTextMessage;
import com.branetix.extramessage.bili.newmodel.savedata.SaveData;
import com.branetix.extramessage.bili.newmodel.savedata.chatsave.BaseChatSaveData;
import com.branetix.extramessage.bili.newmodel.savedata.chatsave.ChatSave;
import com.branetix.extramessage.bili.newmodel.savedata.chatsave.UserChoiceSave;
import com.branetix.extramessage.bili.request.PictureRecordAddRequest;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.util.DateUtil;
import com.branetix.extramessage.bili.util.FileUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MyUtil;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Class: GameManager
 * Description: 游戏管理类(单例),负责剧情进度、存档、游戏状态、图鉴、语言等数据的加载和保存
 */
public enum GameManager {
    /**
     * The single constant makes the enum a process-wide singleton, so all instance state in this
     * class lives on this one object.
     */
    INSTANCE;
    // 语言管理
    private LanguageManager languageManager;
    /**
     * Tracks played story nodes by id. init fills it from SaveData.getPlayedIds, and savePlayedIds
     * writes it back on each save.
     */
    private PlayedSaveManager playedManager;
    // 图片解锁管理
    private PhotoUnlockManager photoManager;
    // 游戏状态管理
    private GameStateManager gameStateManager;
    // 游戏存档管理
    private SaveDataManager saveManager;
    /**
     * Backs checkGameTime and the record/get delay methods. Like the other helpers, it is replaced
     * with a fresh instance on every init call.
     */
    private TimeCheckHelper delayManager;
    // 用户个人信息
    private PlayerUserInfo playerUserInfo;
    // 聊天消息
    private List<BaseChatMessage> chatMessages = new ArrayList<>();
    // 离线消息
    private List<BaseChatMessage> offlineChatMessages = new ArrayList<>();
    // 游戏消息
    private List<BaseChatMessage> gameMessages = new ArrayList<>();

    /**
     * Receives load results from init. notifyError can call onError while a load goes on, and
     * restoreChatMessages calls onComplete at its end, so one load may report both.
     */
    public interface LoadCallback {
        void onError(String errorMessage);
        void onComplete();
    }

    /**
     * Hands the current gameMessages to the notification scheduler. saveOfflineMessages rebuilds
     * that list during buildSaveData, and saveToStorage calls this method only when
     * useDelayRefresh is true.
     */
    private void syncGameMessages(){
        NotificationScheduler.scheduleOfflineNotifications(gameMessages);
    }

    /* 游戏存档管理 */
    public void init(boolean readLocalGameState,@Nullable UpdateSaveDataManager.TransformCallback transformCallback,@Nullable LoadCallback callback) {
        // Each call replaces every helper manager and drops its previous state, while
        // playerUserInfo is reused and cleared instead. The chat list is not reset here:
        // mergeChatMessages compares saved records against whatever chatMessages already holds,
        // and only the offline list is cleared during the restore.
        languageManager = new LanguageManager();
        playedManager = new PlayedSaveManager();
        photoManager = new PhotoUnlockManager();
        gameStateManager = new GameStateManager();
        saveManager = new SaveDataManager();
        delayManager = new TimeCheckHelper();
        // Kept across init calls, so the object returned earlier by getLocalPlayerInfo stays the
        // one in use; clearPlayerInfo(false) below resets its contents.
        if (playerUserInfo == null) {
            Logger.ds("初始化游戏管理类相关信息");
            playerUserInfo = new PlayerUserInfo();
        }
        playerUserInfo.clearPlayerInfo(false);

        // Cache cleanup is handed to TaskExecutor before the save-data update starts.
        doCleanTask();

        // All loading happens in onFinished, so nothing below runs until the save manager reports
        // that its update is finished. Each wrapper method forwards the event to the optional
        // caller callback before doing its own work.
        saveManager.startUpdate(new UpdateSaveDataManager.TransformCallback() {

            @Override
            public void onStart() {
                if (transformCallback != null)
                    transformCallback.onStart();
            }

            @Override
            public void onProgress(int progress) {
                if (transformCallback != null){
                    transformCallback.onProgress(progress);
                }
            }

            @Override
            public void onFinished(boolean isRequestUpdate) {
                if (transformCallback != null) {
                    transformCallback.onFinished(isRequestUpdate);
                }
                // readLocalGameState is passed straight to the save manager. A null result is
                // treated as a new game in the else branch.
                SaveData info = saveManager.loadSaveData(readLocalGameState);
                if (info != null) {
                    Logger.ds("加载存档...");
                    // 加载已玩节点
                    playedManager.setSaveInfos(info.getPlayedIds());

                    photoManager.replaceUnlockedPhotos(info.getPhotos());
                    // Runs after the saved photo set is installed. The request itself runs in the
                    // background.
                    restoreGalleryPhotos();

                    // 恢复到指定Storyid
                    String storyid = info.getStoryid();
                    // The story is switched before the chat restore because convertSaveChats
                    // resolves each saved id through StoryDataManager.getMessage.
                    StoryDataManager.INSTANCE.switchStory(storyid);

                    // 恢复所有消息记录
                    restoreChatMessages(info, callback);

                } else {
                    // A missing save starts story "1" with no played nodes or photos.
                    // restoreChatMessages is still called with null so that the completion
                    // callback fires.
                    Logger.ds("新的游戏...");
                    playedManager.setSaveInfos(new HashMap<String, PlayedSaveInfo>());
                    photoManager.replaceUnlockedPhotos(new HashSet<String>());
                    StoryDataManager.INSTANCE.switchStory("1");
                    restoreChatMessages((SaveData) null, callback);
                }

                // Game states are loaded after restoreChatMessages has already called onComplete,
                // so a callback that reads story states synchronously runs before this load.
                gameStateManager.loadGameStates();

            }
        });
    }

    /**
     * 如果本地存在登录记录
     * 把画廊数据中已经解锁的刮刮卡照片记录恢复到APP本地存档画廊
     */
    private void restoreGalleryPhotos() {
        // Nothing is requested for a player who is not logged in. The request is sent from
        // TaskExecutor; a successful response triggers MyUtil.restoreGalleryPhoto and a failure is
        // ignored.
        if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    PictureRecordAddRequest request = new PictureRecordAddRequest(null);
                    request.setListener(new ResponseListener.SimpleResponseListener() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            MyUtil.restoreGalleryPhoto();
                        }

                        @Override
                        public void onFailure(ApiResponse response) {
                        }
                    });
                    request.post();
                }
            });
        }
    }

    /**
     * 恢复所有聊天消息(包含离线消息)
     */
    private void restoreChatMessages(SaveData saveData, LoadCallback callback) {
        // A null SaveData becomes two empty lists. The merge and the offline restore are then
        // skipped, but the flag check and the completion call still run.
        List<BaseChatSaveData> normalChatSaves;
        List<BaseChatSaveData> offLineChatSaves;
        if(saveData == null){
            normalChatSaves = new ArrayList<>();
            offLineChatSaves = new ArrayList<>();
        }else {
            normalChatSaves = saveData.getChat();
            offLineChatSaves = saveData.getOfflineChat();
        }

        if (!ToolUtil.isListEmpty(normalChatSaves))
            mergeChatMessages(normalChatSaves, callback);
        if (!ToolUtil.isListEmpty(offLineChatSaves))
            restoreOfflineChat(offLineChatSaves, callback);

        // 记录miko是否已经登场
        if(!PrefsStore.getBoolean("has_miko_appeared",false)){
            // The has_miko_appeared preference is set once. In story "1" it is set only when a
            // saved chat record has id "S1_254"; in any other story it is set immediately. Once it
            // is true this whole block is skipped.
            if(TextUtils.equals(getCurrentStoryid(), "1")){
                if (!ToolUtil.isListEmpty(normalChatSaves)) {
                    for (BaseChatSaveData normalChatSaveData : normalChatSaves) {
                        if(TextUtils.equals(normalChatSaveData.getId(), "S1_254")){
                            PrefsStore.putBoolean("has_miko_appeared",true);
                        }
                    }
                }
            }else{
                PrefsStore.putBoolean("has_miko_appeared",true);
            }
        }

        Logger.ds("消息数量： chatMessages  >>  " + chatMessages.size() + "  offLineChatMessage  >>  " + offlineChatMessages.size());

        // Moves offline messages whose display time has passed into the chat history. This only
        // happens when both lists are non-empty.
        long curTime = System.currentTimeMillis();
        if(!ToolUtil.isListEmpty(chatMessages) && !ToolUtil.isListEmpty(offlineChatMessages)){
            // 处理一下离线消息
            BaseChatMessage curMess = offlineChatMessages.get(0);
            boolean hasAddSystemTips = false;
            // The loop stops at the first offline message whose time is still in the future, and
            // that message and every one after it stay offline.
            while(curMess != null && curTime >= curMess.getDisPlayTime()){
                Logger.getInstance().info("==w","处理离线消息： curTime  >>  " + curTime + "  disPlayTime  >>  " + curMess.getDisPlayTime());
                if(ToolUtil.isListEmpty(offlineChatMessages))
                    break;

                // 离线超过5分钟时，先插入一条系统时间提示
                if(!hasAddSystemTips && (curTime - curMess.getDisPlayTime() >= 300000L)){
                    SystemTimeTipsMessage tipsMessage = new SystemTimeTipsMessage();
                    tipsMessage.setTime(curMess.getDisPlayTime());
                    tipsMessage.setType(IMessage.MessageType.SYSTEM_TIME_TIPS);
                    chatMessages.add(tipsMessage);

                    Logger.getInstance().info("==w","加入离线时间消息  >>  " + DateUtil.formatLongToTimeStr(curMess.getDisPlayTime()));

                    hasAddSystemTips = true;
                }

                // Messages are taken from the head of the offline list, in the order
                // convertSaveChats kept from the save.
                BaseChatMessage mess = offlineChatMessages.remove(0);
                // The pending display time is set to -1 before the message joins the chat history.
                mess.setDisPlayTime(-1);
                chatMessages.add(mess);

                if (!ToolUtil.isListEmpty(offlineChatMessages))
                    curMess = offlineChatMessages.get(0);
                else
                    curMess = null;
            }

        }
        // Called in every case, even when convertSaveChats has already reported an error.
        notifyCompleted(callback);
    }

    /**
     * 将存档中的记录转换为message，添加到现有的消息中，从而恢复聊天记录
     */
    private void mergeChatMessages(List<BaseChatSaveData> normalChatSaves, LoadCallback callback) {
        // Saved records are converted first. A null result, from an empty list or an unresolved
        // id, skips straight to the cleanup loop.
        List<BaseChatMessage> transferMessages = convertSaveChats(normalChatSaves, callback, false);
        if (chatMessages == null) {
            chatMessages = new ArrayList<>();
        }
        // 添加消息并清理异常元素
        if (transferMessages != null){
            // Converted messages are matched to chatMessages by position. Past the end of the
            // existing list, a message is appended unless an equal one is already present. Within
            // the list, a message whose id differs from the one at the same index is appended. The
            // converted message is removed again when the existing id is empty or "null", or when
            // that slot holds null.
            for (int i = 0; i < transferMessages.size(); i++) {
                BaseChatMessage message = transferMessages.get(i);
                String content = message.getContents(IMessage.Language.ZH_CN);

                if (chatMessages != null) {
                    if (i >= chatMessages.size()) {
                        // 防止重复添加相同的消息
                        if (!chatMessages.contains(message)) {
                            chatMessages.add(message);
                        }
                    } else {
                        BaseChatMessage chatMessage = chatMessages.get(i);
                        if (chatMessage != null) {
                            String id = chatMessage.getId();
                            if (!id.equals(message.getId())) {
                                Logger.ds("> 添加" + i + ": " + content);
                                chatMessages.add(message);
                            }
                            if (id.equals("null") || StringUtil.isEmpty(id)) {
                                Logger.ds("> 删除" + i + ": " + content);
                                chatMessages.remove(message);
                            }
                        } else {
                            Logger.ds("> 删除空元素" + i + ": " + content);
                            chatMessages.remove(message);
                        }
                    }
                } else {
                    Logger.ds("chatMessages为空");
                }

            }
        }

        // 清除id为空的异常元素
        for (int i = 0; i < chatMessages.size(); ) {
            BaseChatMessage message = chatMessages.get(i);
            String id = message.getId();
            String content = message.getContents(IMessage.Language.ZH_CN);
            boolean isIdHas = StringUtil.isEmpty(id);
            if (isIdHas) {
                Logger.ds("> 删除" + i + ": " + content);
                chatMessages.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Replaces the offline list with the converted records instead of merging them. Each record
     * keeps its saved show time because convertSaveChats is called with isOfflineRecord true. A
     * null conversion leaves the list empty.
     */
    private void restoreOfflineChat(List<BaseChatSaveData> offlineChatSaves, LoadCallback callback) {
        if (offlineChatMessages == null) {
            offlineChatMessages = new ArrayList<>();
        } else {
            offlineChatMessages.clear();
        }
        // 从存档中解析消息记录将其转换为 message
        List<BaseChatMessage> transferMessages = convertSaveChats(offlineChatSaves, callback, true);
        if (transferMessages != null) {
            offlineChatMessages.addAll(transferMessages);
        }
    }

    /**
     * 转换聊天记录
     */
    private List<BaseChatMessage> convertSaveChats(List<BaseChatSaveData> saveChatData,LoadCallback callback,boolean isOfflineRecord) {
        // Returns null for an empty or null input. It also returns null when a saved id can be
        // neither resolved nor rebuilt, which discards everything converted so far. A bad choice
        // index instead returns the records converted up to that point. Both failure paths report
        // through notifyError.
        if (!ToolUtil.isListEmpty(saveChatData)) {
            List<BaseChatMessage> chatMessage = new ArrayList<>();
            for (int i = 0; i < saveChatData.size(); i++) {
                BaseChatSaveData chatSaveData = saveChatData.get(i);
                String saveId = chatSaveData.getId();
                IMessage.Language saveLanguage = chatSaveData.getLanguage();

                // Saved records keep only ids, so each one is resolved against the story data.
                // Only time tips and the "free" record can be rebuilt without it.
                BaseChatMessage baseChatMessage = INSTANCE.getChatMessage(saveId);
                if (baseChatMessage == null) {
                    // 如果消息不存在，判断消息类型，并构造消息类
                    if (chatSaveData.getType() == IMessage.MessageType.SYSTEM_TIME_TIPS) {
                        baseChatMessage = new SystemTimeTipsMessage();
                        ((SystemTimeTipsMessage) baseChatMessage).setTime(chatSaveData.getShowTime());
                    } else {
                        // 特殊对待试玩
                        if (TextUtils.equals(chatSaveData.getId(), "free")) {
                            baseChatMessage = new ChoiceTextMessage();
                            baseChatMessage.setId("free");
                        } else {
                            notifyError(callback, StringUtil.getResourceString(R.string.other_cannot_find_class));
                            return null;
                        }
                    }
                }

                BaseChatMessage message;
                if (chatSaveData.getType() != baseChatMessage.getType()) {
                }

                // A user reply is rebuilt from the choice message it answered. The message stored
                // under the saved id is cast to ChoiceTextMessage, and the saved option index
                // selects the reply text and the next id from its choices list.
                if (chatSaveData.getType() == IMessage.MessageType.USER_TEXT) {
                    ChoiceTextMessage choiceTextMessage = (ChoiceTextMessage) baseChatMessage;
                    UserChoiceSave saveChoiceData = (UserChoiceSave) chatSaveData;
                    UserTextMessage message1 = new UserTextMessage();
                    message1.setId(baseChatMessage.getId());

                    // 构造message
                    boolean isFree = false;
                    // 兼容处理试玩
                    if (TextUtils.equals(baseChatMessage.getId(), "free")) {
                        // For the "free" record, any trade row for story "3" switches the reply to
                        // the saved next id so play continues. Without such a row the reply keeps
                        // id "free" with the fixed text 试玩结束.
                        isFree = true;
                        boolean hasBuy = false;
                        List<TradeTable> tradeTables = DatabaseController.getInstance().queryTradeInfoByStoryid("3");
                        if(!ToolUtil.isListEmpty(tradeTables)){
                            hasBuy = true;
                        }
                        if(hasBuy){
                            // 更新试玩
                            message1.setId(saveChoiceData.getNextid());
                            message1.setNextid(saveChoiceData.getNextid());
                        }else{
                            message1.setId("free");
                            message1.setContents(IMessage.Language.ZH_CN,"试玩结束");
                            message1.setNextid(saveChoiceData.getNextid());
                        }
                        Logger.getInstance().info("==w","解析到free，是否购买过  >>> " +  hasBuy + "  id  >>> " + message1.getId() + "  nextid  >>>  " + message1.getNextid() + "  type  >>>  " + message1.getType());
                    }

                    if(!isFree){
                        // An index of -1 means no option was recorded, so the reply cannot be
                        // rebuilt and conversion ends with the records collected so far.
                        if (saveChoiceData.getOptionIndex() == -1) {
                            // 没有记录选项下标，无法恢复选择
                            notifyError(callback, StringUtil.getResourceString(R.string.other_cannot_update_select));
                            return chatMessage;
                        }
                        // The option index picks the model whose contents and next id become the
                        // reply's. The index itself is kept as the reply's option id so the next
                        // save can store it again.
                        ChoiceTextModel choiceTextModel = choiceTextMessage.getChoicesList().get(saveChoiceData.getOptionIndex());
                        if (choiceTextModel == null) {
                            notifyError(callback, StringUtil.getResourceString(R.string.other_cannot_update_select));
                            return chatMessage;
                        }
                        message1.setContents(choiceTextModel.getContents());
                        message1.setOptionid(saveChoiceData.getOptionIndex());
                        message1.setNextid(choiceTextModel.getNextid());
                    }

                    message = message1;
                } else {
                    // Messages other than replies are used as getChatMessage returned them, and
                    // the language and display time set below apply to that object.
                    message = baseChatMessage;
                }

                // Every converted message gets the language recorded in its save entry.
                message.setLanguage(saveLanguage);

                // 离线消息设置一下显示时间
                if(isOfflineRecord){
                    // Only offline records keep a show time; restoreChatMessages later compares it
                    // with the current time.
                    message.setDisPlayTime(chatSaveData.getShowTime());
                }

                chatMessage.add(message);
            }
            return chatMessage;
        }
        return null;
    }


    /**
     * Errors are logged even when no callback is given.
     */
    private void notifyError(LoadCallback callback, String errorMessage) {
        Logger.getInstance().error("==w",errorMessage);
        if (callback != null) {
            callback.onError(errorMessage);
        }
    }

    private void notifyCompleted(LoadCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    public String getCurrentStoryid(){
        return StoryDataManager.INSTANCE.getCurrentStoryId();
    }

    /* 游戏状态管理 */
    public int getCurrentStoryState() {
        return getStoryState(getCurrentStoryid());
    }

    /**
     * Returns 24 when the state manager throws for the given story id, including the case where
     * init has not created the manager yet.
     */
    public int getStoryState(String storyId) {
        int n = 24;
        try {
            n = gameStateManager.getStateCode(storyId);
        } catch (Exception e) {
            Logger.ds("storyid:" + storyId + "\t\t捕获异常: " + e.getMessage());
        }
        return n;
    }

    public void saveCurrentStoryState(int currentStoryState) {
        gameStateManager.updateCurrentState(currentStoryState);
    }

    public void refreshGameStateFromDB(){
        gameStateManager.reloadGameStates();
    }

    /**
     * 重新加载所有游戏状态信息
     */
    public void resetState(){
        gameStateManager.loadGameStates();
    }

    /**
     * The only state method that creates and loads a state manager when init has not run; the
     * other state methods use gameStateManager directly.
     */
    public void saveStoryState(String storyid, int storyState) {
        if (gameStateManager == null) {
            Logger.ds("--> 初始化状态管理器");
            gameStateManager = new GameStateManager();
            gameStateManager.loadGameStates();
        }
        gameStateManager.updateState(storyid, storyState);
    }

    /**
     * 保存所有章节的更新信息到本地
     */
    public void saveGameStateToLocal(){
        gameStateManager.saveGameStates();
    }

    public HashMap<String, GameStateTable> getGameState(){
        return gameStateManager.copyGameStates();
    }

    public void updateSaveData(@Nullable UpdateSaveDataManager.TransformCallback callback){
        saveManager.startUpdate(callback);
    }

    /**
     * 保存游戏数据
     * @param useDelayRefresh 是否使用延迟刷新
     */
    public void saveData(List<BaseChatMessage> chatMessages, List<BaseChatMessage> offLineChatMessages, @Nullable SaveDataManager.SaveCallback callback,boolean useDelayRefresh) {
        // Builds the snapshot on the calling thread. saveDataAsync below differs only in asking
        // the save manager for its async path.
        SaveData saveData = buildSaveData(chatMessages, offLineChatMessages);
        saveToStorage(saveData,callback,false,useDelayRefresh);
    }

    /**
     * 异步保存游戏数据
     * @param useDelayRefresh 是否使用延迟刷新
     */
    public void saveDataAsync(List<BaseChatMessage> chatMessages, List<BaseChatMessage> offLineChatMessages, @Nullable SaveDataManager.SaveCallback callback,boolean useDelayRefresh) {
        SaveData saveData = buildSaveData(chatMessages, offLineChatMessages);
        saveToStorage(saveData,callback,true,useDelayRefresh);
    }

    private void saveToStorage(SaveData saveData,@Nullable SaveDataManager.SaveCallback callback, boolean isAsync,boolean useDelayRefresh){
        // A null snapshot, which comes from an empty chat list, reports onFailure when a callback
        // exists. Without a callback, the call falls through to the save manager with null.
        if (saveData == null && callback != null) {
            callback.onFailure();
        } else {
            // syncGameMessages runs after buildSaveData, which has already rebuilt gameMessages
            // for this snapshot.
            if(useDelayRefresh){
                syncGameMessages();
            }

            if (isAsync) {
                saveManager.saveDataAsync(saveData,gameStateManager,callback);
            } else {
                saveManager.saveData(saveData,gameStateManager,callback);
            }
        }
    }

    private SaveData buildSaveData(List<BaseChatMessage> chatMessages, List<BaseChatMessage> offLineChatMessages){

        // Returning null here also skips the offline, played-node, photo and story capture, so
        // nothing is saved at all.
        if (ToolUtil.isListEmpty(chatMessages)) {
            // 没有聊天记录时不生成存档
            return null;
        }

        SaveData saveData = new SaveData();
        // Order matters: saveChatRecords returns the message it stopped at, and
        // saveOfflineMessages uses that message as the anchor for projecting offline messages.
        BaseChatMessage nextMessage = saveChatRecords(saveData, chatMessages);
        saveOfflineMessages(saveData,offLineChatMessages,nextMessage);
        savePlayedIds(saveData);
        savePhotos(saveData);

        // The story id is read from StoryDataManager, not from the messages.
        saveData.saveStoryid(getCurrentStoryid());
        return saveData;
    }

    /**
     * 保存现有记录到存档中
     *
     * @return 最后处理的一条消息
     */
    private BaseChatMessage saveChatRecords(SaveData saveData, List<BaseChatMessage> chatMessages) {

        // Records are written until the first message with an empty id or of type CHOICE_TEXT, and
        // neither of those is saved. A "free" reply also ends the loop, but it is saved as the
        // last record. The returned message is the last one examined. Example: [A, B, C(choice),
        // D] saves A and B and returns C; a list with no stop returns its final message.
        List<BaseChatSaveData> chatSaveData = new ArrayList<>();

        BaseChatMessage message = null;
        for (int i = 0; i < chatMessages.size(); i++) {
            message = chatMessages.get(i);
            if (TextUtils.isEmpty(message.getId())) {
                break;
            }

            BaseChatSaveData chatSaveData1;
            boolean isNext = false;

            // 分类区分不同的保存类型
            if (message.getType() == IMessage.MessageType.CHOICE_TEXT) {
                break;
            } else if (message.getType() == IMessage.MessageType.USER_TEXT) {
                UserTextMessage message1 = (UserTextMessage) message;
                // A reply stores its option index so that convertSaveChats can look the text up
                // again; a "free" reply stores its next id instead.
                chatSaveData1 = new UserChoiceSave();
                // 特殊对待试玩
                if (TextUtils.equals(message1.getId(), "free")) {
                    isNext = true;
                    ((UserChoiceSave) chatSaveData1).setNextid(message1.getNextid());
                }else{
                    ((UserChoiceSave) chatSaveData1).setOptionIndex(message1.getOptionid());
                }
            } else {
                chatSaveData1 = new ChatSave();

                // 记录系统时间提示的显示时间，用于加载后连贯显示
                if(message.getType() == IMessage.MessageType.SYSTEM_TIME_TIPS){
                    chatSaveData1.setShowTime(((SystemTimeTipsMessage)message).getTime());
                }
            }
            chatSaveData1.setId(message.getId());
            // Each record takes the current app language, not the language set on the message.
            chatSaveData1.setLanguage(languageManager.getLanguage());
            chatSaveData1.setType(message.getType());
            chatSaveData.add(chatSaveData1);
            if (isNext) {
                // 试玩时只存到这一条记录
                break;
            }
        }
        saveData.saveChat(chatSaveData);
        return message;
    }

    /**
     * If offline messages already exist they are saved unchanged. Otherwise the story chain is
     * walked from the anchor's next id until a CHOICE_TEXT message or the end of the chain.
     * gameMessages is cleared first and then refilled from whichever offline messages are saved.
     */
    private void saveOfflineMessages(SaveData saveData,List<BaseChatMessage> offLineChatMessages,BaseChatMessage nextMessage){
        // Cleared before the checks, so a save that stores no offline messages passes an empty
        // gameMessages to the scheduler.
        gameMessages.clear();
        if (!canSaveChat(offLineChatMessages, nextMessage)) {
            return;
        }

        boolean isOffline = saveOfflineChat(saveData, offLineChatMessages);
        if (!isOffline) {
            // This branch runs only when the offline list was empty and canSaveChat accepted the
            // anchor, so nextMessage is non-null and has an id. Show times add up from now plus
            // the anchor's delay. Example: at time T, with an anchor delay of 2000 and a first
            // offline delay of 3000, the first message is stamped T+2000 and the second T+5000.
            BaseChatMessage offlineMessage = StoryDataManager.INSTANCE.getMessage(nextMessage.getNextid());
            List<BaseChatSaveData> offLineChatData = new ArrayList<>();
            long delaySystemTime = System.currentTimeMillis() + nextMessage.getNextMessageDelayTime();
            // 离线消息: 依次记录后续消息，遇到选项消息时停止
            while (offlineMessage != null && offlineMessage.getType() != IMessage.MessageType.CHOICE_TEXT ) {
                BaseChatSaveData chatSaveData1 = new ChatSave();
                chatSaveData1.setId(offlineMessage.getId());

                chatSaveData1.setLanguage(languageManager.getLanguage());
                chatSaveData1.setType(offlineMessage.getType());
                chatSaveData1.setShowTime(delaySystemTime);

                offLineChatData.add(chatSaveData1);
                addOfflineMessage(offlineMessage,  delaySystemTime);
                delaySystemTime += offlineMessage.getNextMessageDelayTime();

                Logger.getInstance().info("==w","离线消息  >>>  " + chatSaveData1.getType() + "   时间  >>>  " + DateUtil.transferLongToDate(delaySystemTime,"yyyy-MM-dd HH:mm:ss"));
                offlineMessage = StoryDataManager.INSTANCE.getMessage(offlineMessage.getNextid());
            }

            saveData.saveOfflineChat(offLineChatData);
        }
    }

    /**
     * Notification copies carry only the current language's text and the display time, not the
     * source id or type.
     */
    private void addOfflineMessage(BaseChatMessage message, long delaySystemTime) {
        if (message == null || gameMessages == null) {
            return;
        }
        GameMessageImpl gameMessage = new GameMessageImpl();
        gameMessage.setLanguage(GameManager.INSTANCE.getLanguage());
        gameMessage.setContents(GameManager.INSTANCE.getLanguage(), message.getContents(GameManager.INSTANCE.getLanguage()));
        gameMessage.setDisPlayTime(delaySystemTime);
        gameMessages.add(gameMessage);
    }

    /**
     * 保存已有的离线消息
     *
     * @return 是否保存了离线消息
     */
    private boolean saveOfflineChat(SaveData saveData, List<BaseChatMessage> offLineMessages) {
        // Existing offline messages keep their own display times, so reloading and saving again
        // does not shift them. The method returns true whenever the input list is non-empty.
        if (!ToolUtil.isListEmpty(offLineMessages)) {
            List<BaseChatSaveData> offLineChatData = new ArrayList<>();
            for (int i = 0; i < offLineMessages.size(); i++) {
                BaseChatMessage temp = offLineMessages.get(i);
                // 处理离线消息
                BaseChatSaveData chatSaveData1 = new ChatSave();
                chatSaveData1.setId(temp.getId());
                chatSaveData1.setLanguage(languageManager.getLanguage());
                chatSaveData1.setType(temp.getType());
                chatSaveData1.setShowTime(temp.getDisPlayTime());

                offLineChatData.add(chatSaveData1);
                addOfflineMessage(temp, temp.getDisPlayTime());
            }

            saveData.saveOfflineChat(offLineChatData);
            return !ToolUtil.isListEmpty(offLineChatData);
        }
        return false;
    }

    private void savePlayedIds(SaveData saveData) {
        saveData.savePlayedId(playedManager.getSaveInfos());
    }

    private void savePhotos(SaveData saveData) {
        Set<String> unlockedPhotos = photoManager.getUnlockedPhotos();
        saveData.savePhotos(unlockedPhotos);
    }

    /**
     * 离线消息不为空，或下一条消息可以继续推进时，需要保存离线消息
     */
    private boolean canSaveChat(List<BaseChatMessage> offLineChatMessages, BaseChatMessage nextMessage) {
        // A non-empty offline list always allows saving. Otherwise the anchor must exist, must
        // have an id, and must not be a choice or one of the GAME_BE, GAME_HE, GAME_END or
        // GAME_CAST types.
        if (ToolUtil.isListEmpty(offLineChatMessages)) {
            if (nextMessage == null) {
                return false;
            } else if (TextUtils.isEmpty(nextMessage.getId())) {
                return false;
            } else {
                IMessage.MessageType type = nextMessage.getType();
                if (type == IMessage.MessageType.CHOICE_TEXT ||
                        type == IMessage.MessageType.GAME_BE ||
                        type == IMessage.MessageType.GAME_HE ||
                        type == IMessage.MessageType.GAME_END ||
                        type == IMessage.MessageType.GAME_CAST ) {
                    return false;
                }
            }

        }
        return true;
    }

    /* 聊天消息管理 */
    public List<BaseChatMessage> getChatData() {
        // Returns a new list so callers can change it without touching the manager's list; the
        // message objects inside are shared.
        return new ArrayList<>(chatMessages);
    }

    public List<BaseChatMessage> getOfflineChatData() {
        return new ArrayList<>(offlineChatMessages);
    }

    /**
     * A null argument is ignored. Otherwise the history is replaced with the given messages.
     */
    public void refreshChatData(List<BaseChatMessage> chatData) {
        if (chatData != null) {
            chatMessages.clear();
            Logger.ds("更新存档...");
            chatMessages.addAll(chatData);
        }
    }

    public void resetGameDatas(){
        // Releases the save manager, clears every played chapter and all game states, then posts a
        // ChangeChapterEvent for story "1". Photos and the chat lists are left untouched.
        saveManager.release();
        playedManager.clearAllPlayedChapters();
        gameStateManager.resetGameStates();

        // 重置后切换到默认的开始章节
        EventBus.getDefault().post(new ChangeChapterEvent("1",true));
    }

    /**
     * 刷新当前章节的头像
     */
    public void findAndSetCurrentAvatar() {
        refreshAvatar();
    }

    /**
     * 刷新头像
     */
    private void refreshAvatar() {
        // With a login, the avatar resource is chosen by the current story id, and a story id
        // outside the switch leaves AppConfig.defaultAvatarRes unchanged. Without a login it is
        // set to the "DEFAULT" avatar. A CallToRefreshChatEvent is posted in every case.
        boolean isLogin;
        PlayerUserInfo localPlayerInfo = GameManager.INSTANCE.getLocalPlayerInfo();
        if (localPlayerInfo.hasLogin()) {
            isLogin = true;
        } else {
            isLogin = false;
        }

        if (isLogin) {
            String currentStoryid = GameManager.INSTANCE.getCurrentStoryid();
            Logger.ds("更新 storyid: " + currentStoryid + " 的头像");

            switch (currentStoryid){
                case "1":
                    // Story "1" falls back to "s1_2" when no avatar is selected or its avatar list
                    // is empty. The other stories fall back to "DEFAULT" only when their list is
                    // empty; they keep the previous resource when the selection is empty but the
                    // list is not.
                    String s1Avatar = FeedAvatarManager.getInstance().getS1Avatar();
                    if (StringUtil.noEmpty(s1Avatar)) {
                        AppConfig.defaultAvatarRes = CoverResources.getAvatarResId(s1Avatar);
                    } else {
                        AppConfig.defaultAvatarRes = CoverResources.getAvatarResId("s1_2");
                    }
                    if (FeedAvatarManager.getInstance().getS1AvatarList().size() == 0){
                        AppConfig.defaultAvatarRes = CoverResources.getAvatarResId("s1_2");
                    }
                    break;

                case "2":
                    String s2Avatar = FeedAvatarManager.getInstance().getS2Avatar();
                    if (StringUtil.noEmpty(s2Avatar)) {
                        AppConfig.defaultAvatarRes = CoverResources.getAvatarResId(s2Avatar);
                    }
                    if (FeedAvatarManager.getInstance().getS2AvatarList().size() == 0){
                        AppConfig.defaultAvatarRes = CoverResources.getAvatarResId("DEFAULT");
                    }
                    break;

                case "3":
                    String s3Avatar = FeedAvatarManager.getInstance().getS3Avatar();
                    if (StringUtil.noEmpty(s3Avatar)) {
                        AppConfig.defaultAvatarRes = CoverResources.getAvatarResId(s3Avatar);
                    }
                    if (FeedAvatarManager.getInstance().getS3AvatarList().size() == 0){
                        AppConfig.defaultAvatarRes = CoverResources.getAvatarResId("DEFAULT");
                    }
                    break;

                case "4":
                    String s4Avatar = FeedAvatarManager.getInstance().getS4Avatar();
                    if (StringUtil.noEmpty(s4Avatar)) {
                        AppConfig.defaultAvatarRes = CoverResources.getAvatarResId(s4Avatar);
                    }
                    if (FeedAvatarManager.getInstance().getS4AvatarList().size() == 0){
                        AppConfig.defaultAvatarRes = CoverResources.getAvatarResId("DEFAULT");
                    }
                    break;

                case "5":
                    String s5Avatar = FeedAvatarManager.getInstance().getS5Avatar();
                    if (StringUtil.noEmpty(s5Avatar)) {
                        AppConfig.defaultAvatarRes = CoverResources.getAvatarResId(s5Avatar);
                    }
                    if (FeedAvatarManager.getInstance().getS5AvatarList().size() == 0){
                        AppConfig.defaultAvatarRes = CoverResources.getAvatarResId("DEFAULT");
                    }
                    break;

                case "1.1":
                    String e1Avatar = FeedAvatarManager.getInstance().getE1Avatar();
                    if (StringUtil.noEmpty(e1Avatar)) {
                        AppConfig.defaultAvatarRes = CoverResources.getAvatarResId(e1Avatar);
                    }

                    if (FeedAvatarManager.getInstance().getE1AvatarList().size() == 0){
                        AppConfig.defaultAvatarRes = CoverResources.getAvatarResId("DEFAULT");
                    }
                    break;

                case "2.1":
                    String e2Avatar = FeedAvatarManager.getInstance().getE2Avatar();
                    if (StringUtil.noEmpty(e2Avatar)) {
                        AppConfig.defaultAvatarRes = CoverResources.getAvatarResId(e2Avatar);
                    }

                    if (FeedAvatarManager.getInstance().getE2AvatarList().size() == 0){
                        AppConfig.defaultAvatarRes = CoverResources.getAvatarResId("DEFAULT");
                    }
                    break;
            }
        } else {
            Logger.ds(">> 查询数据表记录为空" + "\t\t" + "设置-默认头像..." + "\t\t" + "DEFAULT");
            AppConfig.defaultAvatarRes = CoverResources.getAvatarResId("DEFAULT");
        }

        // 通知聊天界面更新
        EventBus.getDefault().post(new CallToRefreshChatEvent());
    }

    private void getPayRecordFromDB() {
        List<TradeTable> tradeTables = DatabaseController.getInstance().queryTradeInfoByStoryid(getCurrentStoryid());
        if (ToolUtil.isListEmpty(tradeTables)) {
            Logger.ds(">> 数据库无头像记录");
            refreshAvatar();
        } else {
            Logger.ds(">> 查询数据表记录...4.0后暂时不使用数据库...");
            int count = 0;
            boolean isFind = false;
            for (TradeTable tableData : tradeTables) {
                count++;
                if (ChapterAuthUtils.checkAuth(tableData.getAuth())) {
                    String productId = tableData.getProductId();
                    Logger.ds("验证第 " + count + " 次通过...\t\t" + "productId: " + productId);

                    // 获取头像信息
                    String currentAvatarName = CoverResources.getFeedName(productId);
                    if (!currentAvatarName.equals("DEFAULT") && !currentAvatarName.equals("L")) {
                        AppConfig.defaultAvatarRes = CoverResources.getAvatarResId(currentAvatarName);
                    } else {
                        refreshAvatar();
                    }
                    isFind = true;
                }
            }

            if (!isFind) {
                Logger.ds("从数据库还是没有找到...");
                refreshAvatar();
            }
        }
    }


    /**
     * 根据storyid清空已玩节点信息
     */
    public void clearPlayedIds(String storyId) {
        playedManager.clearPlayedChapters(storyId);
    }

    /**
     * 根据当前章节清空已玩节点信息
     */
    public void clearCurrentPlayedIds() {
        playedManager.clearPlayedChapters(getCurrentStoryid());
    }

    /**
     * 根据id获取已玩节点信息
     */
    public PlayedSaveInfo getPlayedInfoById(String id) {
        PlayedSaveInfo savePlayedInfo = null;
        try {
            savePlayedInfo = playedManager.getSaveInfo(id);
        } catch (Exception e) {
            Logger.getInstance().error("获取已玩节点异常: " + e.getMessage());
        }
        return savePlayedInfo;
    }

    public PlayedSaveInfo getCurrentPlayedInfo() {
        return getPlayedInfoById(getCurrentStoryid());
    }

    /**
     * 记录并返回指定章节可回退的已玩天数id(已排序)
     */
    public List<String> getHasPlayedChapterIDForGoback(String storyid) {

        // Day-start node ids for a story are kept in preferences as one "&"-joined string, under a
        // key made of the user token, "&" and the story id. The stored string is extended only
        // when the story is the current one; for any other story it is just read back.
        List<String> playedID = new ArrayList<>();

        Logger.d("\t\t\t\t\n" + "CurrentStoryid: " + GameManager.INSTANCE.getCurrentStoryid());

        // 1. 记录当前章节已玩的天数，并保存数据
        String key = PrefsStore.getString("user_token", "") + "&" + storyid;
        if (TextUtils.equals(storyid,getCurrentStoryid())) {
            Logger.d("chatMessages集合长度: " + chatMessages.size());

            StringBuilder dayewrite = new StringBuilder();
            // Ids containing "_choicee_" are skipped. A day-start message adds its id, and in
            // story "3" the id "S3_919" also adds "S3_914". playedID is still empty at this point,
            // so the same id can be appended more than once; the final HashSet drops the repeats.
            for (BaseChatMessage message : chatMessages) {
                String contents = message.getContents(IMessage.Language.ZH_CN);
                if (message.getId() != null) {
                    // 排除选项类型的chat消息
                    if (message.getId().contains("_choicee_")) {
                        continue;
                    }

                    String id = message.getId();
                    if(message.isDayStart()){
                        if (!playedID.contains(message.getId())) {
                            Logger.d(">> 符合条件的id: " + message.getId());
                            dayewrite.append(message.getId()).append("&");
                        }
                    }

                    if(id.equals("S3_919") && storyid.equals("3")){
                        Log.d("==w","特殊情况，加入第三章 S3_914 即第四天节点");
                        dayewrite.append("S3_914").append("&");
                    }
                }

            }

            // 根据不同的章节保存不同的key-value
            String before = PrefsStore.getString(key,"");
            // Merges by appending each new id that is not already in the stored list. Example:
            // stored "A&B&" and new "B&C&" give "A&B&C&". String.split drops the trailing empty
            // piece, so no empty id is produced.
            if (StringUtil.noEmpty(before)) {
                String newData = dayewrite.toString();
                String s[] = before.split("&");
                List<String> before2 = new ArrayList<>();
                for (int i = 0; i < s.length; i++) {
                    before2.add(s[i]);
                }
                for (int i = 0; i < before2.size(); i++)
                    Log.d("==w","之前的集合参数" + i + ": " + before2.get(i));

                String s2[] = newData.split("&");
                String merged = before;
                // 按照天存档
                for (int i = 0; i < s2.length; i++) {
                    if (!TextUtils.isEmpty(s2[i]) && !before2.contains(s2[i])) {
                        Log.d("==w",">>: 不包含才加" + "\n\nbeforeData: " + before + "\n\nnewdata: " + newData);
                        merged += s2[i] + "&";
                    }
                }

                // 重新存档
                if (StringUtil.noEmpty(merged)) {
                    PrefsStore.putString(key,merged);
                }
            } else {
                // 如果以前没有数据，保存新数据
                Logger.d("保存新增的数据...");
                // With no stored string, the new one is written as it is, possibly empty.
                PrefsStore.putString(key,dayewrite.toString());
            }

        }

        // 2. 获取已保存的已玩天数列表
        String before = PrefsStore.getString(key,"");
        if (TextUtils.isEmpty(before)) {
            Log.d("==w","_______________: 没有之前的数据");
        } else {
            Log.d("==w",">> " + "_______________: 载入之前的数据: " + before);
            String s[] = before.split("&");
            if (s.length > 0) {
                for (int i = 0; i < s.length; i++) {
                    playedID.add(s[i]);
                }
            }
        }

        Logger.d(">> 天数集合大小: " + playedID.size());

        // The result is de-duplicated through a HashSet and sorted as plain strings, so "S1_10"
        // sorts before "S1_2".
        HashSet<String> h = new HashSet<String>(playedID);
        ArrayList<String> newPlayedID = new ArrayList<>(h);
        // 去重后排序，放到回退界面
        Collections.sort(newPlayedID);
        return newPlayedID;
    }

    /* 图廊管理 - 已解锁信息 */
    public void putPhoto(String photoName) {
        // Exceptions from the photo manager are logged and swallowed, including the one thrown
        // when the manager is still null before init.
        try {
            photoManager.addUnlockedPhoto(photoName);
        } catch (Exception e) {
            Logger.getInstance().error("putPhoto异常: " + e.getMessage());
        }
    }

    public String cleanPhotoName(String photoName) {
        return photoManager.cleanPhotoName(photoName);
    }

    /**
     * 根据指定的名称判断图片是否解锁
     *
     * @see GameManager#cleanPhotoName(String)
     */
    public boolean isUnLockPhoto(String imageName) {
        return photoManager.isPhotoUnlocked(imageName);
    }

    /**
     * 判断指定前缀的照片是否全部解锁
     */
    public boolean allPhotoUnlock(String startWithFlag) {
        return photoManager.isAllPhotosUnlocked(startWithFlag);
    }

    /**
     * 装载所有的图片信息
     */
    public ArrayList<Pair<String, String>> getImageInfos() {
        // Returns null instead of throwing when the photo manager fails, so callers must handle
        // null.
        try {
            return photoManager.getPhotoPairs();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.ds("图鉴信息错误: " + e.getMessage());
        }
        return null;
    }

    /**
     * 清除原有数据后重新加载图片信息
     */
    public void rebuildImageInfos() {
        photoManager.loadPhotoList(true);
    }

    public Set<String> getAllPhotos() {
        return photoManager.getUnlockedPhotos();
    }

    /**
     * 清除已解锁照片的记录
     */
    public void clearPhotoRecords() {
        photoManager.clearUnlockedPhotos();
    }

    public BaseChatMessage getChatMessage(String id) {
        return StoryDataManager.INSTANCE.getMessage(id);
    }

    /**
     * 获取当前剧情的第一条消息
     */
    public BaseChatMessage getFirstMessage() {
        return StoryDataManager.INSTANCE.getFirstMessage();
    }

    /**
     * Order: the story data is ensured first, then the state manager marks the story as current.
     * The avatar refresh that follows reads the story id from StoryDataManager and posts a chat
     * refresh event.
     */
    public void changeToStory(String storyid){
        StoryDataManager.INSTANCE.ensureStory(storyid);
        gameStateManager.setCurrentStory(storyid);
        // 及时刷新头像
        findAndSetCurrentAvatar();
    }

    public IMessage.Language getLanguage() {
        return languageManager.getLanguage();
    }

    /**
     * 自动根据本地操作系统获取当前语言
     */
    public IMessage.Language applyAutoLanguage() {
        return languageManager.resetToSystemLanguage();
    }

    public boolean isAutoLanguage() {
        return languageManager.isAutoLanguage();
    }

    public void setLanguage(IMessage.Language language, boolean isAuto) {
        languageManager.setLanguage(language, isAuto);
    }

    public String getLanguageName(IMessage.Language language) {
        return languageManager.getLanguageName(language);
    }

    public String getCurrentLanguageName() {
        return getLanguageName(getLanguage());
    }

    /**
     * Created lazily so this works before init; init later reuses the same object.
     */
    public PlayerUserInfo getLocalPlayerInfo() {
        if (playerUserInfo == null)
            playerUserInfo = new PlayerUserInfo();
        return playerUserInfo;
    }


    /**
     * 检查游戏时间
     */
    public void checkGameTime(Activity activity, boolean isTextMessage) {
        // delayManager is created in init, so this method and the delay methods below need init to
        // have run.
        delayManager.showTimeDialog(activity, isTextMessage);
    }

    public void recordNextDelayTime(long remainingMillis) {
        delayManager.setRemainingMillis(remainingMillis);
    }

    /**
     * 记录显示当前文本信息
     */
    public void recordCurrentMessageId(String textId) {
        delayManager.setText(textId);
    }

    /**
     *
     * @return 下次间隔的延迟
     */
    public long getNextDelayTime() {
        return delayManager.getRemainingMillis();
    }

    /**
     * 做一些清理的任务
     */
    public void doCleanTask(){
        // Both steps run in one background task. An IOException from deleting the cache folder is
        // printed and the task ends.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                GlideImageLoader.trimMemoryCache();

                try {
                    FileUtil.deleteFolderFile(EXmsgApp.getInstance().getCachePath(), false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* 刷新数据监听 */
    public static UpdateChatDataListener onUpdatChatDataListener;

    public interface UpdateChatDataListener {
        void onChatDataUpdated();
    }

    /**
     * A single static listener: setting a new one replaces the previous one.
     */
    public static void setOnUpdatChatDataListener(UpdateChatDataListener onUpdatChatDataListener) {
        GameManager.onUpdatChatDataListener = onUpdatChatDataListener;
    }

    /**
     * Static and independent of the instance fields, so it can be called before init; it does
     * nothing while no listener is set.
     */
    public static void onUpdate() {
        if (onUpdatChatDataListener != null) {
            onUpdatChatDataListener.onChatDataUpdated();
        }
    }
}
