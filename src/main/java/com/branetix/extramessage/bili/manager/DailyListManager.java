/*
 * Keeps the in-memory list of diary chapter sets and moves the home-page diary entries into it
 * when a story is won, lost or still in progress. A caller reads the game state, which the apply
 * methods fold into status 0, 1 or 2. The apply methods hand their work to TaskExecutor, copy the
 * home entries and call updateCurrentDailyList. That method either overwrites the current set at
 * index 0 or inserts a new set behind it, and it caps the list at 99 sets. When a set is added
 * rather than overwritten, saveAll stores dictionaries and the diary list, and the home list is
 * then emptied. saveDailyList writes the whole list to a per-user file and may upload the current
 * set.
 */
package com.branetix.extramessage.bili.manager;

import android.support.annotation.NonNull;

import com.branetix.extramessage.bili.listener.Callback;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.model.system.daily.DailyListData;
import com.branetix.extramessage.bili.model.system.daily.DailyListSetData;
import com.branetix.extramessage.bili.request.DiarySaveRequest;
import com.branetix.extramessage.bili.setting.SettingMoreActivity;
import com.branetix.extramessage.bili.util.Constant;
import com.branetix.extramessage.bili.util.DESUtil;
import com.branetix.extramessage.bili.util.DateUtil;
import com.branetix.extramessage.bili.util.FileUtil;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MD5Util;
import com.branetix.extramessage.bili.util.MyUtil;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志集管理
 */
public class DailyListManager {

    /**
     * Shared instance created lazily by getInstance; every static method here reaches the list
     * through it.
     */
    private static DailyListManager instance;
    /**
     * Index 0 holds the set for the chapter in progress; sets added with isUpdate false go in at
     * index 1, so the newest finished set sits right behind it.
     */
    private List<DailyListSetData> dailyListSets = new ArrayList<>();

    public DailyListManager() {

    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test stops two threads that both passed the first from building two instances.
     */
    public static DailyListManager getInstance() {
        if(instance == null) {
            synchronized (DailyLogManager.class) {
                if(instance == null) {
                    instance = new DailyListManager();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the live list rather than a copy, so callers such as switchChapterAndClear change
     * the stored sets directly.
     */
    public List<DailyListSetData> getDailyListSets() {
        return dailyListSets;
    }

    /**
     * Replaces the list outright; later updates, trims and saves all act on the new list.
     */
    public void setDailyListSets(List<DailyListSetData> dailyListSets) {
        this.dailyListSets = dailyListSets;
    }


    //region 日志集 数据更新传送

    /**
     * 更新[日志集合]
     * @param storyID 剧情代号
     * @param isUpdate 标识是否是覆盖更新
     * @param dailyDatas 传送进来的新一轮的日志章节集合
     */
    public void updateCurrentDailyList(boolean isUpdate, int status, String storyID, int iconColor, String chapterTitle, @NonNull List<DailyListData> dailyDatas) {

        // Builds or reuses a set, fills it with the given chapter data and entries, then places
        // it. With isUpdate true it replaces index 0, or adds it to an empty list. With isUpdate
        // false it goes at index 1, or at the end when fewer than two sets exist.
        Logger.ds("updateCurrentDLS: " + (isUpdate ? "更新日志集合" :"新增日志集合"));

        DailyListSetData dailyListSetData;

        // An overwrite reuses the set already at index 0 so fields not set below, such as its
        // creation stamp, carry over.
        if(isUpdate) {
            List<DailyListSetData> dailyListSets = getInstance().getDailyListSets();
            int size = dailyListSets.size();
            if(size > 0)
                dailyListSetData = dailyListSets.get(0);
            else
                dailyListSetData = new DailyListSetData();

            // A null element stored at index 0 is swapped for a fresh set so the setters below can
            // run.
            if(dailyListSetData == null)
                dailyListSetData = new DailyListSetData();
        }
        else {
            // Adding always starts from a fresh set, so nothing from the current set leaks into
            // the new one.
            dailyListSetData = new DailyListSetData();
        }


        //更新基本信息
        dailyListSetData.setDlsChapterNo(storyID);

        dailyListSetData.setStatus(status);

        dailyListSetData.setDlsChapterTitle(chapterTitle);

        // The same millisecond value feeds both the display time and, where needed, the creation
        // stamp.
        long time = System.currentTimeMillis();
        String nowStr = DateUtil.timestampToStr(time, "yyyy-MM-dd HH:mm");
        dailyListSetData.setDlsTime(nowStr);

        //创建时间戳更新
        if(StringUtil.isEmpty(dailyListSetData.getCreateTimeStamp())) {
            // Together with the next test, any set without a creation stamp gets the current time,
            // whether new or reused. A reused set that already has a stamp keeps it, so
            // overwriting index 0 never moves its creation time.
            if(!isUpdate) dailyListSetData.setCreateTimeStamp(String.valueOf(time));
            if(StringUtil.isEmpty(dailyListSetData.getCreateTimeStamp()))
                dailyListSetData.setCreateTimeStamp(String.valueOf(time));
        }

        //添加更新icon
        dailyListSetData.setDlsIcon(iconColor + "");
        // The second setDlsIcon call replaces the first, so the stored icon is the avatar id for
        // "N" whatever iconColor was passed.
        dailyListSetData.setDlsIcon(CoverResources.getAvatarResId("N") + "");

        //更新初始的章节日志集合
        dailyListSetData.setDlsDatas(dailyDatas);

        // Read from the field after the set is built. Every caller here goes through
        // getInstance(), so this is the same list read in the isUpdate branch.
        int size = dailyListSets.size();
        Logger.ds(">> 日志集-集合大小: " + size);


        //放置通道
        if(isUpdate)  {

            // An empty list cannot be overwritten, so the first set is simply added and becomes
            // index 0.
            if(size == 0) {//如果集合一个都没有的情况
                //更新第一条新的日志
                Logger.ds("一开始什么都没有的情况");
                dailyListSets.add(dailyListSetData);
            }
            else {  //已经有了日志的情况下,更新
                Logger.ds(">> 大于0的情况");
                // Remove-then-insert at 0 keeps the list length unchanged while replacing the
                // current set.
                dailyListSets.remove(0);
                dailyListSets.add(0, dailyListSetData);
            }

        }
        else {

            // Worked cases: [A] becomes [A, D]; [A, B, C] becomes [A, D, B, C]. On an empty list D
            // lands at index 0, where it becomes the current set.
            Logger.ds("不更新-添加新日记");
            //不更新最上面的一个 覆盖上面的一个日志
            if(size < 2) {
                Logger.ds("添加到后面...");
                dailyListSets.add(dailyListSetData);
            }
            else {
                Logger.ds("放在最新的地方");
                try{
                    // Index 1 is in range whenever size is at least 2. The catch appends instead,
                    // so the set is not lost if the insert throws.
                    dailyListSets.add(1, dailyListSetData);
                }
                catch (Exception e) {
                    Logger.ds("特殊情况加入日记数据..."+"\n" +e.getMessage());
                    dailyListSets.add(dailyListSetData);
                }
            }

        }

        int newSize = dailyListSets.size();


        // The list is then trimmed to at most 99 sets by dropping from the end, so the oldest sets
        // go first.
        Logger.ds(">> 日志集更新前 size: " + size + "\n" + ">> 日志集更新后 大小: " + newSize);

        //判断一下 针对更新后的数量
        int newsSize = trimDailyListSets(newSize);

        //最终看一下
        for (int i = 0; i < dailyListSets.size(); i++) {

            // This pass only logs null sets and sets without a status; it changes nothing.
            DailyListSetData dlsData = dailyListSets.get(i);

            if(dlsData == null) {
                Logger.ds("第"+i+"个日志为null");
            }
            else {

                String dlsChapterTitle = dlsData.getDlsChapterTitle();

                if(dlsData.getStatus() == null) {
                    Logger.ds("Status对象为空");
                }
                else {
                    String statusName = dlsData.getStatus().getName();
                }
            }

        }

    }

    /**
     * Drops the last set while the size passed in is over 99; for example, 100 becomes 99. The
     * recursive call repeats this until the size is back to 99. The value returned is the size
     * after the first removal, which is the final size when only one set was over the limit.
     */
    private int trimDailyListSets(int size) {
        //判断一下 针对更新后的数量
        if(size > 99) {

            //去掉最后一条日志
            dailyListSets.remove(size-1);

            int newSize = dailyListSets.size();
            Logger.ds("总数超过99，删除最后1个日记！\t\t最新集合大小: " + newSize);
            trimDailyListSets(newSize);
            return newSize;

        }
        return size;
    }

    //endregion

    //region 刷新日志集合进度

    /**
     * 刷新日志集合进度
     * 判断当前 游戏状态进度 更新日志界面
     */
    public static void refreshStoryProgressWithCallback(boolean isNormal, Callback callback) {

        // Maps state 17 to status 1 (won), 18 to status 2 (lost) and any other value to 0 (in
        // progress). The callback goes along to the apply step.
        int state = GameManager.INSTANCE.getCurrentStoryState();

        Logger.ds("游戏状态: " + state);

        // In normal mode only a won or lost state adds a new set, with isUpdate false, and so
        // triggers saving and clearing the home list. An in-progress state only overwrites index
        // 0.
        if(isNormal) {

            if(state == 17) {
                Logger.ds(">> 状态 胜利");
                applyStoryResultWithCallback(1, false, callback);
            }
            else if(state == 18) {
                Logger.ds(">> 状态 失败");
                applyStoryResultWithCallback(2, false, callback);
            }
            else {
                //非游戏进度集合
                Logger.ds(">> 状态 进行中...");
                applyStoryResultWithCallback(0, true, callback);
            }

        } //非游戏Extra情况
        else {

            int winSttus;

            if(state == 17) {
                winSttus = 1;
                Logger.ds(">>特殊 状态 胜利");
            }
            else if(state == 18){
                winSttus = 2;
                Logger.ds(">>特殊 状态 失败");
            }
            else {
                winSttus = 0;
            }


            // Outside normal mode every state overwrites index 0 with isUpdate true, so this path
            // never saves or clears the home list.
            applyStoryResultWithCallback(winSttus, true, callback);

        }//特殊情况 Extra通道

    }



    /**
     * Same state mapping and isUpdate choice as refreshStoryProgressWithCallback, without the
     * start callback.
     */
    public static void refreshStoryProgress(boolean isNormal) {

        int state = GameManager.INSTANCE.getCurrentStoryState();

        Logger.ds("游戏状态: " +state);

        if(isNormal) {

            if(state == 17) {
                Logger.ds(">> 状态 胜利");
                applyStoryResult(1, false);
            }
            else if(state == 18) {
                Logger.ds(">> 状态 失败");
                applyStoryResult(2, false);
            }
            else {
                //非游戏进度集合
                Logger.ds(">> 状态 进行中...");
                applyStoryResult(0,true);
            }

        } //非游戏Extra情况
        else {

            int winSttus;

            if(state == 17) {
                winSttus = 1;
                Logger.ds(">>特殊 状态 胜利");
            }
            else if(state == 18){
                winSttus = 2;
                Logger.ds(">>特殊 状态 失败");
            }
            else {
                winSttus = 0;
            }

            applyStoryResult(winSttus, true);

        }//特殊情况 Extra通道

    }


    public static void switchChapter() {

        int state = GameManager.INSTANCE.getCurrentStoryState();

        Logger.ds("切换大章-游戏状态: " +state);
        Logger.ds(">> 切换大章 ...");

        // Passes the raw game state with isUpdate false, so the set is always added and saved.
        // applyStoryResult folds the state into 0, 1 or 2.
        applyStoryResult(state, false);
    }


    //endregion

    //region 执行处理

    /**
     * 应用故事结果 胜利/ 失败 等
     *
     * @param type 胜利/ 失败类型
     * @param isUpdate 是否更新
     */
    public static void applyStoryResult(final int type, final boolean isUpdate) {

       // All work, including reading the home list and changing the set list, runs in the task
       // given to TaskExecutor.
       TaskExecutor.execute(new Runnable() {

           @Override
           public void run() {

               // Starts at 0, so any state not named below is treated as in progress; for example,
               // 5 gives 0 with no log line.
               int newType = 0;

               // Accepts both raw game states (17, 18) and already mapped statuses (1, 2), so
               // mapped and unmapped callers share this method.
               if(
                       type == 17
                               || type == 1
               ) {
                   Logger.ds("游戏通关: " + type + "，强制回归1");
                   newType = 1;
               }
               else if(type == 18 || type == 2) {
                   newType = 2;
                   Logger.ds("游戏失败: " + type + "，强制回归2");
               }
               else if(type == 0
                       || type == 16
                       || type == 24
                       || type == 19
                       || type == 20
                       || type == 21) { //出现特殊状态例外，强制回归0进行中
                   Logger.ds("特殊游戏状态码: " + type + "，强制回归0");
               }

               Logger.ds("状态: " + newType + " 进行更新判断: " + isUpdate);

               // The set gets its own list object holding the home entries, not the list
               // DailyLogManager keeps for the home page.
               List<DailyListData> dailyList = new ArrayList<>();
               List<DailyListData> logDailyList = DailyLogManager.getInstance().getDailyList(); //获取首页日记表当前数据 存在可能被覆盖清空情况
               dailyList.addAll(logDailyList);

               int size = dailyList.size();
               Logger.ds("原始数据:" + logDailyList.size() + "条。\t\t\t" + "当前这里有数据: " + size + "条!!");

               String currentStoryid = GameManager.INSTANCE.getCurrentStoryid(); //剧情代号 系统用

               // The icon value is computed here, but updateCurrentDailyList overwrites it with
               // the same id anyway.
               int icon = CoverResources.getAvatarResId("N");

               String chapterTitle = UnlockManager.getChapterTitle(currentStoryid);


               // Runs before the switch, so the saved data already holds the new or overwritten
               // set.
               DailyListManager.getInstance().updateCurrentDailyList(isUpdate, newType, currentStoryid, icon, chapterTitle, dailyList);


               // newType can only be 0, 1 or 2, so one case always runs. Each saves and then
               // empties the home list, and only when a set was added (isUpdate false).
               switch (newType) {
                   case 1: {//通关：1
                       if(!isUpdate) {
                           saveAll();
                           clearHomeDailyList();
                       }
                       break;
                   }
                   case 2: { //失败：2
                       if(!isUpdate) {
                           saveAll();
                           clearHomeDailyList();
                       }
                       break;
                   }
                   case 0://进行中：0
                       if(!isUpdate) {
                           saveAll();
                           clearHomeDailyList();
                       }
                       break;
               } //剧情切换/状态切换


           }
       });

    }

    /**
     * 应用故事结果 胜利/ 失败 等
     *
     * @param type 胜利/ 失败类型
     * @param isUpdate 是否更新
     */
    public static void applyStoryResultWithCallback(final int type, final boolean isUpdate, final Callback callback) {

        // Same steps as applyStoryResult, with callback.onStart() called once the set list is
        // updated.
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {


                int newType = 0;

                if(
                        type == 17
                                || type == 1
                ) {
                    Logger.ds("游戏通关: " + type + "，强制回归1");
                    newType = 1;
                }
                else if(type == 18 || type == 2) {
                    newType = 2;
                    Logger.ds("游戏失败: " + type + "，强制回归2");
                }
                else if(type == 0
                        || type == 16
                        || type == 24
                        || type == 19
                        || type == 20
                        || type == 21) { //出现特殊状态例外，强制回归0进行中
                    Logger.ds("特殊游戏状态码: " + type + "，强制回归0");
                }

                Logger.ds("状态: " + newType + " 进行更新判断: " + isUpdate);

                List<DailyListData> dailyList = new ArrayList<>();
                List<DailyListData> logDailyList = DailyLogManager.getInstance().getDailyList(); //获取首页日记表当前数据 存在可能被覆盖清空情况
                dailyList.addAll(logDailyList);

                int size = dailyList.size();
                Logger.ds("原始数据:" + logDailyList.size() + "条。\t\t\t" + "当前这里有数据: " + size + "条!!");

                String currentStoryid = GameManager.INSTANCE.getCurrentStoryid(); //剧情代号 系统用

                int icon = CoverResources.getAvatarResId("N");

                String chapterTitle = UnlockManager.getChapterTitle(currentStoryid);

                DailyListManager.getInstance().updateCurrentDailyList(isUpdate, newType, currentStoryid, icon, chapterTitle, dailyList);


                // Called from inside the task, after the set list changes and before any save,
                // whatever the status.
                callback.onStart();

                switch (newType) {
                    case 1: {//通关：1
                        if(!isUpdate) {
                            saveAll();
                            clearHomeDailyList();
                        }
                        break;
                    }
                    case 2: { //失败：2
                        if(!isUpdate) {
                            saveAll();
                            clearHomeDailyList();
                        }
                        break;
                    }
                    case 0://进行中：0
                        if(!isUpdate) {
                            saveAll();
                            clearHomeDailyList();
                        }
                        break;
                } //剧情切换/状态切换


            }
        });


    }

    /**
     * 切换大章进行清理
     *
     */
    public static void switchChapterAndClear(final SettingMoreActivity.DataClearCallback callback) {

        // The state is read when the method is called, not when the task runs, so a later state
        // change does not affect this switch.
        final int state = GameManager.INSTANCE.getCurrentStoryState();

        Logger.ds("切换大章-游戏状态: " + state);
        Logger.ds(">> 切换大章 ...");


        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {

                int type = 0;

                if(
                        state == 17
                                || state == 1
                ) {
                    Logger.ds("游戏通关: " + state + "，强制回归1");
                    type = 1;
                }
                else if(state == 18 || state == 2) {
                    type = 2;
                    Logger.ds("游戏失败: " + state + "，强制回归2");
                }
                else if( state == 0
                        || state == 16
                        || state == 24
                        || state == 19
                        || state == 20
                        || state == 21) { //出现特殊状态例外，强制回归0进行中
                    Logger.ds("特殊游戏状态码: " + state + "，强制回归0");
                }


                Logger.ds("状态: " + type + " 进行更新判断: " + false);

                List<DailyListData> dailyList = new ArrayList<>();
                List<DailyListData> logDailyList = DailyLogManager.getInstance().getDailyList(); //获取首页日记表当前数据 存在可能被覆盖清空情况
                dailyList.addAll(logDailyList);

                int size = dailyList.size();
                Logger.ds(">>\t\t\t" + "当前这里有数据: " + size + "条!!");

                String currentStoryid = GameManager.INSTANCE.getCurrentStoryid(); //剧情代号 系统用

                int icon = CoverResources.getAvatarResId("N");

                String chapterTitle = UnlockManager.getChapterTitle(currentStoryid);


                // An empty list first gets a current set at slot 0, so the copied entries go in
                // behind it and are not the ones emptied below.
                if(ToolUtil.isListEmpty(DailyListManager.getInstance().getDailyListSets())) {
                    DailyListManager.getInstance().updateCurrentDailyList(true, type, currentStoryid, icon, chapterTitle, new ArrayList<DailyListData>());
                }
                // Adds the copied home entries as a new set with isUpdate false; the empty-list
                // step above makes it land behind index 0.
                DailyListManager.getInstance().updateCurrentDailyList(false, type, currentStoryid, icon, chapterTitle, dailyList);
                List<DailyListSetData> dailyListSets = DailyListManager.getInstance().getDailyListSets();
                // The entries list of index 0 is cleared in place, so anything else that holds
                // that same list object also sees it empty.
                if(!ToolUtil.isListEmpty(dailyListSets)) {
                    DailyListSetData dailyListSetData = dailyListSets.get(0);
                    List<DailyListData> datas = dailyListSetData.getDlsDatas();
                    // The new set went in at index 1 with the copied entries, and here slot 0's
                    // entries are emptied for the next chapter.
                    datas.clear();
                    Logger.ds("清除第一条记录的日记信息!!\t\t\t" + "datas长度: " + datas.size());
                }


                // Unlike applyStoryResult, every status saves. The callback fires after saving and
                // before the home list is emptied.
                switch (type) {
                    case 1: {//通关：1
                        saveAll();
                        callback.onDataCleared();
                        clearHomeDailyList();
                        break;
                    }
                    case 2: { //失败：2
                        saveAll();
                        callback.onDataCleared();
                        clearHomeDailyList();
                        break;
                    }
                    case 0://进行中：0
                        saveAll();
                        callback.onDataCleared();
                        clearHomeDailyList();
                        break;
                } //剧情切换/状态切换

            }
        });


    }

    /**
     * Like switchChapterAndClear, but the status and story id come from the arguments. clearHome
     * decides whether the home list is emptied. The entries still come from the home list, not
     * from dailyListData.
     */
    public static void switchChapterForStatus(final DailyListData dailyListData, final DailyListSetData.Status status, final SettingMoreActivity.DataClearCallback callback, final boolean clearHome) {

        // The status index goes through the same 17/1, 18/2, else 0 folding as a raw game state.
        final int state = status.getIndex();

        Logger.ds("切换大章-游戏状态: " + state);
        Logger.ds(">> 切换大章 ...");


        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {

                int type = 0;

                if(
                        state == 17
                                || state == 1
                ) {
                    Logger.ds("游戏通关: " + state + "，强制回归1");
                    type = 1;
                }
                else if(state == 18 || state == 2) {
                    type = 2;
                    Logger.ds("游戏失败: " + state + "，强制回归2");
                }
                else if( state == 0
                        || state == 16
                        || state == 24
                        || state == 19
                        || state == 20
                        || state == 21) { //出现特殊状态例外，强制回归0进行中
                    Logger.ds("特殊游戏状态码: " + state + "，强制回归0");
                }


                Logger.ds("状态: " + type + " 进行更新判断: " + false);

                List<DailyListData> dailyList = new ArrayList<>();
                List<DailyListData> logDailyList = DailyLogManager.getInstance().getDailyList(); //获取首页日记表当前数据 存在可能被覆盖清空情况
                dailyList.addAll(logDailyList);

                int size = dailyList.size();
                Logger.ds(">>\t\t\t" + "当前这里有数据: " + size + "条!!");

                String currentStoryid = dailyListData.getStoryID(); //剧情代号 系统用

                // The story id from the entry is converted by MyUtil.convertSID before it is used
                // for the chapter title and the set.
                currentStoryid = MyUtil.convertSID(currentStoryid);

                int icon = CoverResources.getAvatarResId("N");

                String chapterTitle = UnlockManager.getChapterTitle(currentStoryid);


                // An empty list first gets a current set at slot 0, so the copied entries go in
                // behind it and are not the ones emptied below.
                if(ToolUtil.isListEmpty(DailyListManager.getInstance().getDailyListSets())) {
                    DailyListManager.getInstance().updateCurrentDailyList(true, type, currentStoryid, icon, chapterTitle, new ArrayList<DailyListData>());
                }
                DailyListManager.getInstance().updateCurrentDailyList(false, type, currentStoryid, icon, chapterTitle, dailyList);
                List<DailyListSetData> dailyListSets = DailyListManager.getInstance().getDailyListSets();
                if(!ToolUtil.isListEmpty(dailyListSets)) {
                    DailyListSetData dailyListSetData = dailyListSets.get(0);
                    List<DailyListData> datas = dailyListSetData.getDlsDatas();
                    datas.clear();
                    Logger.ds("清除第一条记录的日记信息!!\t\t\t" + "datas长度: " + datas.size());
                }


                switch (type) {
                    case 1: {//通关：1
                        saveAll();
                        callback.onDataCleared();
                        // The callback still fires when clearHome is false; only emptying the home
                        // list is skipped.
                        clearHomeDailyListIf(clearHome);
                        break;
                    }
                    case 2: { //失败：2
                        saveAll();
                        callback.onDataCleared();
                        clearHomeDailyListIf(clearHome);
                        break;
                    }
                    case 0://进行中：0
                        saveAll();
                        callback.onDataCleared();
                        clearHomeDailyListIf(clearHome);
                        break;
                } //剧情切换/状态切换

            }
        });


    }

    /**
     * 清空首页日记表
     */
    private static void clearHomeDailyList() {
        //动态数据情况-清空首页主页的日志表
        Logger.ds("主页日记...清空...");
        // Shared final step of the add paths; it runs after saveAll, so the home entries are
        // already copied into a set.
        DailyLogManager.getInstance().clearDailyList();
    }

    private static void clearHomeDailyListIf(boolean isClear) {
        //动态数据情况-清空首页主页的日志表
        Logger.ds(">> 主页日记...清空...");
        // The log line is written even when isClear is false and nothing is cleared.
        if(isClear)
            DailyLogManager.getInstance().clearDailyList();
    }

    /**
     * Each save has its own try block, so a dictionary failure does not stop the diary save. Only
     * exceptions thrown while the call runs are caught here, not those thrown later in tasks it
     * schedules.
     */
    public static void saveAll() {

        try{
            DictionaryManager.saveAndUploadDictionaries(); //保存词条
        }
        catch (Exception e) {
            Logger.ds("词典保存失败: " + e.getMessage());
            e.printStackTrace();
        }

        try{
            saveDailyList(); //保存系统日志
        }
        catch (Exception e) {
            Logger.ds("日记保存失败: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Serializes the whole set list once, writes it to a local file through a task, and then, when
     * the player is logged in and AppConfig.dailyNeedsUpload is set, posts the current set.
     */
    public static void saveDailyList() {

        /**
         * 所有日志 提交
         */
        final List<DailyListSetData> dailyListSets = DailyListManager.getInstance().getDailyListSets();
        // Serialized on the calling thread, so the file write gets the list as it was at this call
        // even if the list changes before the task runs.
        final String dailyJson = GsonUtil.INSTANCE.toString(dailyListSets);

        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {

                // The file name is "daily", plus "_" and the MD5 of the user id when that id is
                // not empty. Each user gets a separate file, and players without an id share the
                // plain name.
                String userid = GameManager.INSTANCE.getLocalPlayerInfo().getUserid();

                String md5 = "";

                if(StringUtil.noEmpty(userid)) {
                    md5 = MD5Util.MD5(userid);
                }

                String dailyFile = "daily";

                if(StringUtil.noEmpty(md5)) {
                    dailyFile += "_" + md5;
                }

                File targetFile = new File(Constant.DAILY_DIR + dailyFile);

                Logger.ds("保存日志数据...\n>> 目录:\n" + targetFile.getAbsolutePath());

                // The JSON is passed through DESUtil.encrypto before FileUtil writes it to the
                // target file.
                String encrypto = DESUtil.encrypto(dailyJson);
                FileUtil.writeJsonToSDCard(encrypto, targetFile); //保存本地

            }

        });

        // The upload check runs right after the file task is scheduled, so the local save is
        // queued even when nothing is uploaded.
        boolean hasLogin = GameManager.INSTANCE.getLocalPlayerInfo().hasLogin();

        //未登录或无需上传 直接return
        if(!hasLogin || !AppConfig.dailyNeedsUpload) return;

        //只提交[当前日志集合]
        String uploadJson = dailyJson;
        // Only the set at index 0 is uploaded. If the list is empty or that element is null, the
        // full JSON serialized above is sent instead.
        if(dailyListSets.size() > 0) {
            DailyListSetData dailyListSetData = dailyListSets.get(0);
            if(dailyListSetData != null) {
                List<DailyListSetData> currentSets = new ArrayList<>();
                currentSets.add(dailyListSetData);
                uploadJson = GsonUtil.INSTANCE.toString(currentSets);
            }
        }
        // Final copy so the anonymous task can capture the chosen JSON.
        final String currentJson = uploadJson;

        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {

                Logger.ds("日志json提交: " + currentJson);

                DiarySaveRequest dailySaveRequest = new DiarySaveRequest(currentJson);
                dailySaveRequest.setRequestCode(0);
                dailySaveRequest.setListener(new ResponseListener.SimpleResponseListener()
                {

                      @Override
                      public void onFailure(ApiResponse response) {
                                Logger.ds("日志上传-失败: " + response.getRawBody());
                      }

                      @Override
                      public void onSuccess(ApiResponse response) {
                                Logger.ds("日志上传-成功: " + response.getRawBody());
                                // The flag is cleared only on success, so after a failure the next
                                // save tries the upload again.
                                AppConfig.dailyNeedsUpload = false;
                      }

                });

                // Request code 0 is set before posting; results arrive only through the listener,
                // which logs the raw body.
                dailySaveRequest.post();

            }

        });


    }


    //endregion

}
