/*
 * Keeps a game's dictionary entries in two lists of one-chapter maps, one holding every entry and
 * one holding the entries the player can browse, plus a list of unlocked dictionary ids. Message
 * handling calls unlockByMessageId, which sets matching entries in the browsable list to status 1,
 * records the id and notifies the static listener. saveAndUploadDictionaries turns the id list
 * into JSON, writes it encrypted to a per-user file and posts it to the server when the player is
 * logged in. markDicIdsUnlocked and resetDictionaryStatus change entry status in place, either
 * from a saved id list or back to 0.
 */
package com.branetix.extramessage.bili.manager;

import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.model.system.dictionary.DictionaryData;
import com.branetix.extramessage.bili.request.DictionarySaveRequest;
import com.branetix.extramessage.bili.util.Constant;
import com.branetix.extramessage.bili.util.DESUtil;
import com.branetix.extramessage.bili.util.FileUtil;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MD5Util;
import com.branetix.extramessage.bili.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DictionaryManager {

    private static DictionaryManager instance;

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static DictionaryManager getInstance() {
        if (instance == null) {
            synchronized (DictionaryManager.class) {
                if (instance == null) {
                    instance = new DictionaryManager();
                }
            }
        }
        return instance;
    }

    /**
     * 已解锁的词典条目
     */
    private List<HashMap<String, List<DictionaryData>>> unlockedDictionaries = new ArrayList<>();
    /**
     * 该游戏所有的词典条目
     */
    private List<HashMap<String, List<DictionaryData>>> allDictionaries = new ArrayList<>();

    public List<HashMap<String, List<DictionaryData>>> getUnlockedDictionaries() {
        return unlockedDictionaries;
    }

    public List<HashMap<String, List<DictionaryData>>> getAllDictionaries() {
        return allDictionaries;
    }

    /**
     * 保存需要上传的所有已解锁的词典id信息
     */
    private List<String> dicIds = new ArrayList<>();

    public List<String> getDicIds() {
        return dicIds;
    }

    public void setDicIds(List<String> dicIds) {
        this.dicIds = dicIds;
    }

    /**
     * Adds the id only if no equal string is already present, so repeated unlocks of one id add it
     * once; the check is a linear scan of the list.
     */
    public void addUnlockedDicId(String dicid) {
        boolean contained = false;
        // The list is read through the singleton rather than this object; the two are the same
        // once getInstance has run.
        List<String> dicIds = DictionaryManager.getInstance().getDicIds();
        for (int j = 0; j < dicIds.size(); j++) {
            if (dicIds.get(j).equals(dicid)) {
                contained = true;
                break;
            }
        }
        if (!contained) {
            Logger.ds("添加已解锁词典id: " + dicid);
            dicIds.add(dicid);
        }
    }

    /**
     * Each call appends a new one-entry map keyed by chapter id, so a chapter added twice appears
     * as two maps and every lookup visits both.
     */
    public void addUnlockedDictionary(String chapterid, List<DictionaryData> list) {
        HashMap<String, List<DictionaryData>> map = new HashMap<>();
        map.put(chapterid, list);
        getInstance().unlockedDictionaries.add(map);
    }

    public void addDictionary(String chapterid, List<DictionaryData> list) {
        HashMap<String, List<DictionaryData>> map = new HashMap<>();
        map.put(chapterid, list);
        getInstance().allDictionaries.add(map);
    }

    /**
     * The work runs as a TaskExecutor task, so the status change, id record and listener call
     * happen after this method returns.
     */
    public void unlockByMessageId(final String messageid, final String dicid) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<HashMap<String, List<DictionaryData>>> hss = DictionaryManager.getInstance().getUnlockedDictionaries();
                if (hss == null) {
                    Logger.ds("hss为空。。。");
                    return;
                }

                // The chapter id is the text between the first character and the first underscore,
                // with ".1" added when the id contains an "E" anywhere. For example, "E1_03" gives
                // "1" and then "1.1", while "S2_05" gives "2". An id with no underscore makes
                // substring throw inside the task.
                String chapterid = messageid.substring(1, messageid.indexOf("_"));
                if ((messageid.contains("E"))) {
                    chapterid = chapterid + ".1";
                }

                for (int i = 0; i < hss.size(); i++) {
                    HashMap<String, List<DictionaryData>> map = hss.get(i);
                    for (Map.Entry<String, List<DictionaryData>> entry : map.entrySet()) {
                        if (entry.getKey().equals(chapterid)) {
                            List<DictionaryData> wordList = entry.getValue();
                            for (int j = 0; j < wordList.size(); j++) {
                                DictionaryData dic = wordList.get(j);
                                // Any word in a matching chapter with this message id is set to
                                // status 1, but the dicid passed in, not the word's own id, is
                                // what gets recorded.
                                if (dic.getMessageId() != null && dic.getMessageId().equals(messageid)) {
                                    dic.setStatus(1);

                                    Logger.ds(">> 解锁 " + dic.getTitle() + " 词条");

                                    DictionaryManager.getInstance().addUnlockedDicId(dicid);

                                    // The break leaves only the word loop, and only when a
                                    // listener is set. Without a listener, later words with the
                                    // same message id in that chapter are unlocked too, and the
                                    // remaining chapter maps are scanned either way.
                                    if (unlockListener != null) {
                                        unlockListener.onWordUnlocked(dic.getTitle());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 查找特定词条解释
     */
    public DictionaryData findDictionaryByTitle(String text) {
        // Returns the first browsable entry whose title equals the text exactly, scanning maps in
        // the order they were added; empty or null text and no match both give null.
        if (!StringUtil.isEmpty(text)) {
            List<HashMap<String, List<DictionaryData>>> hss = DictionaryManager.getInstance().getUnlockedDictionaries();
            for (int x = 0; x < hss.size(); x++) {
                HashMap<String, List<DictionaryData>> map = hss.get(x);
                for (Map.Entry<String, List<DictionaryData>> entry : map.entrySet()) {
                    List<DictionaryData> lst = entry.getValue();
                    for (int i = 0; i < lst.size(); i++) {
                        DictionaryData data = lst.get(i);
                        if (data.getTitle() != null && data.getTitle().equals(text)) {
                            Logger.ds("找到词典解释: " + data.getContent());
                            return data;
                        }
                    }
                }
            }
        }
        return null;
    }

    public interface UnlockListener {
        void onWordUnlocked(String text);
    }

    /**
     * Static, so one listener serves every caller; setting a new one replaces the old, and null
     * turns notifications off.
     */
    public static UnlockListener unlockListener;

    public static void setUnlockListener(UnlockListener listener) {
        unlockListener = listener;
    }

    public static void saveAndUploadDictionaries() {
        //词典保存到本地
        final List<String> dicids = DictionaryManager.getInstance().getDicIds();
        Logger.ds("dicIds长度: " + dicids.size());
        // The JSON is built once here on the caller's thread, so the file write and the upload
        // send the same snapshot even if ids are added before the tasks run.
        final String json = GsonUtil.INSTANCE.toString(dicids);

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String userid = GameManager.INSTANCE.getLocalPlayerInfo().getUserid();
                String dicpath = "";
                // The file name is "dic_" plus the MD5 of the user id, falling back to
                // "dictionary" when the user id or its hash is empty, so each user gets a separate
                // file under Constant.DIC_DIR.
                if (StringUtil.noEmpty(userid)) {
                    String mdu = MD5Util.MD5(userid);
                    dicpath = StringUtil.noEmpty(mdu) ? "dic_" + mdu : "dictionary";
                } else {
                    dicpath = "dictionary";
                }

                File file = new File(Constant.DIC_DIR + dicpath);
                Logger.ds("保存词典数据...\n>> 目录:\n" + file.getAbsolutePath());

                //词典数据文本加密
                String str = DESUtil.encrypto(json);
                FileUtil.writeJsonToSDCard(str, file);
            }
        });

        // The upload is queued as its own task only for a logged-in player, while the local save
        // above is queued regardless of login.
        if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    DictionarySaveRequest request = new DictionarySaveRequest(json);
                    request.setRequestCode(0);
                    // Both callbacks only log, so a failed upload is not retried here.
                    request.setListener(new ResponseListener.SimpleResponseListener() {

                        @Override
                        public void onSuccess(ApiResponse response) {
                            Logger.ds("词典上传-成功: " + response.getRawBody());
                        }

                        @Override
                        public void onFailure(ApiResponse response) {
                            Logger.ds("词典-errorMessage: " + response.getMessage() +
                                    "\n失败的词典提交: " + response.getRawBody());
                        }
                    });
                    request.post();
                }
            });
        }
    }

    /**
     * 对所有word进行检测，有该dicid的词典数据时，设置解锁状态
     *
     * @param allDictionaries 所有的词典word数据
     * @param dicIds          玩家已解锁的词典id列表
     * @return 重新设置状态后的所有词典数据
     */
    public static List<HashMap<String, List<DictionaryData>>> markDicIdsUnlocked(
            List<HashMap<String, List<DictionaryData>>> allDictionaries,
            List<String> dicIds) {
        // Status is changed in place on the passed-in DictionaryData objects. The returned list is
        // new but holds the same map objects, so the input list sees the changes too. Only the
        // first value list of each map is examined, which covers the one-entry maps built by
        // addDictionary. An entry whose id appears in dicIds gets status 1, and the rest keep
        // their current status.
        List<HashMap<String, List<DictionaryData>>> dictionaries = new ArrayList<>();

        for (HashMap<String, List<DictionaryData>> data : allDictionaries) {
            Iterator<List<DictionaryData>> iter = data.values().iterator();
            if (iter.hasNext()) {
                List<DictionaryData> list = iter.next();
                if (list != null) {
                    int list_size = list.size();
                    for (int j = 0; j < list_size; j++) {
                        DictionaryData dictionaryData = list.get(j);
                        // Each entry is compared with every id, so the cost is entries times ids.
                        for (int i = 0; i < dicIds.size(); i++) {
                            if (dictionaryData.getDicId().equals(dicIds.get(i))) {
                                dictionaryData.setStatus(1);
                            }
                        }
                    }
                }
            }
        }
        dictionaries.addAll(allDictionaries);
        return dictionaries;
    }

    /**
     * Sets status 0 on every entry in each map's first list, in place, and returns a new list
     * holding the same maps.
     */
    public static List<HashMap<String, List<DictionaryData>>> resetDictionaryStatus(List<HashMap<String, List<DictionaryData>>> allDictionaries) {
        List<HashMap<String, List<DictionaryData>>> dictionaries = new ArrayList<>();

        for (HashMap<String, List<DictionaryData>> data : allDictionaries) {
            Iterator<List<DictionaryData>> iter = data.values().iterator();
            if (iter.hasNext()) {
                List<DictionaryData> list = iter.next();
                if (list != null) {
                    int list_size = list.size();
                    for (int j = 0; j < list_size; j++) {
                        DictionaryData dictionaryData = list.get(j);
                        dictionaryData.setStatus(0);
                    }
                }
            }
        }
        dictionaries.addAll(allDictionaries);
        return dictionaries;
    }

}
