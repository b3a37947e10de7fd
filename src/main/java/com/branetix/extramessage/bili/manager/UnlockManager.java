/*
 * Works out which story chapters and feeding avatars a player has unlocked from their server
 * purchase records. syncPurchaseRecords sends a PurchaseRecordsRequest through TaskExecutor and
 * turns each record's product id into a chapter, price and flag with parseProductId. It maps those
 * to an avatar level and appends a FeedAvatar to the matching per-chapter list in
 * FeedAvatarManager, skipping records whose purchase time is already listed. hasUnlocked answers
 * from the sizes of those same lists, or starts a sync when given null. The class also resolves
 * chapter titles from GameStateUtil, holds a list of unlock items for callers and asks the media
 * scanner to index a saved file.
 */
package com.branetix.extramessage.bili.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.branetix.extramessage.bili.busevents.CallToUnlockEvent;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.model.GameSelectInfo;
import com.branetix.extramessage.bili.model.PurchaseInfo;
import com.branetix.extramessage.bili.model.system.FeedAvatar;
import com.branetix.extramessage.bili.module.chapter.FeedsList;
import com.branetix.extramessage.bili.request.PurchaseRecordsRequest;
import com.branetix.extramessage.bili.util.GameStateUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.io.File;
import java.util.List;

public class UnlockManager {
    /**
     * Lazily created shared instance; only unlockItems lives on it, and every other member is
     * static.
     */
    private static UnlockManager instance;
    /**
     * Set and read only through the accessors below; nothing in this class fills it.
     */
    private List<FeedsList> unlockItems;


    /**
     * Double-checked creation, so threads that race past the first null test still produce only
     * one instance.
     */
    public static UnlockManager getInstance() {
        if (instance == null) {
            synchronized (UnlockManager.class) {
                if (instance == null) {
                    instance = new UnlockManager();
                }
            }
        }
        return instance;
    }

    /**
     * A dot in the name selects the chapter's extra-story info instead of the main info. Names "1"
     * and "1.1" use entry 0, "2" and "2.1" use entry 1, and "3" to "5" use entries 2 to 4. Any
     * other name, such as "3.1", keeps index 0 but still counts as extra because of its dot.
     * Example: "2.1" returns the extra title of entry 1. A null name throws at the dot check.
     */
    public static String getChapterTitle(String chapterName) {
        List<GameSelectInfo> mChapterStateList = GameStateUtil.getChapterStateList();
        String chapterTitle;
        int isEx = 0;
        int chapterIndex = 0;
        if (chapterName.contains(".")) {
            isEx = 1;
        }
        switch (chapterName) {
            case "1":
            case "1.1":
                chapterIndex = 0;
                break;
            case "2":
            case "2.1":
                chapterIndex = 1;
                break;
            case "3":
                chapterIndex = 2;
                break;
            case "4":
                chapterIndex = 3;
                break;
            case "5":
                chapterIndex = 4;
                break;
            default:
                break;
        }
        if (isEx != 0) {
            chapterTitle = mChapterStateList.get(chapterIndex).getExtraStateInfo().getChapterTitle();
        } else {
            chapterTitle = mChapterStateList.get(chapterIndex).getMainStateInfo().getChapterTitle();
        }
        return chapterTitle;
    }

    /**
     * Returns the stored list reference itself, so callers share the same list object.
     */
    public List<FeedsList> getUnlockItems() {
        return unlockItems;
    }

    public void setUnlockItems(List<FeedsList> unlockItems) {
        this.unlockItems = unlockItems;
    }

    // 拿到购买记录
    public static void syncPurchaseRecords(CallToUnlockEvent event) {
        // Returns at once: the request is built and sent inside a TaskExecutor task, and the
        // outcome reaches event through failToUnlock or unlock. event may be null when the caller
        // only wants the avatar lists updated.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PurchaseRecordsRequest request = new PurchaseRecordsRequest();
                request.setListener(new ResponseListener() {
                    @Override
                    public void onStart(ApiResponse apiResponse) {

                    }

                    @Override
                    public void onFailure(ApiResponse error) {
                        // A failed request leaves the avatar lists untouched and, if event is
                        // given, reports that unlocking failed.
                        Logger.ds("查询投喂记录失败: " + error.getMessage());

                        if (event != null) {
                            event.failToUnlock();
                        }
                    }

                    @Override
                    public void onSuccess(ApiResponse response) {
                        List<PurchaseInfo> purchases = response.getDataList();
                        // "has_sync" is set before the list is checked, so a successful reply with
                        // no records still counts as synced. In that case the method returns
                        // before refreshAvatars, and event receives neither callback.
                        PrefsStore.putBoolean("has_sync", true);
                        if (ToolUtil.isListEmpty(purchases)) {
                            return;
                        }

                        Logger.ds("投喂记录数:" + purchases.size());

                        // 购买记录
                        for (PurchaseInfo purchaseInfo : purchases) {
                            // An id that does not split into exactly two parts comes back null and
                            // is skipped, so only a three-element result is processed.
                            String[] ids = parseProductId(purchaseInfo.getProduct_id(), purchaseInfo);
                            if (ids != null && ids.length == 3) {
                                FeedAvatar feedAvatar = null;
                                // A price outside the table for its chapter leaves the level as
                                // "DEFAULT"; the entry is still created and added.
                                String avatarLevel = "DEFAULT";
                                String chapterIndex = ids[0];
                                String payIndex = ids[1];
                                String bypass = ids[2];

                                List<FeedAvatar> avatarList;

                                // Standard chapters "1.1" to "5.1" fill the S lists, and the
                                // extras "1.2" and "2.2" fill the E lists; any other chapter value
                                // matches no case and the record adds nothing.
                                switch (chapterIndex) {
                                    case "1.1":
                                        // With the bypass flag the price tiers are 12 and 30,
                                        // otherwise 6 and 18; e.g. "1.1_12xnew" parses to chapter
                                        // "1.1", price "12", bypass true and gives level s1_1.
                                        if (bypass.equals("true")) {
                                            if (payIndex.equals("12")) {
                                                avatarLevel = "s1_1";
                                            } else if (payIndex.equals("30")) {
                                                avatarLevel = "s1_2";
                                            }
                                        } else {
                                            if (payIndex.equals("6")) {
                                                avatarLevel = "s1_1";
                                            } else if (payIndex.equals(("18"))) {
                                                avatarLevel = "s1_2";
                                            }
                                        }
                                        feedAvatar = new FeedAvatar();
                                        feedAvatar.setTime(purchaseInfo.getPurchase_time());
                                        feedAvatar.setAvatarLevel(avatarLevel);
                                        feedAvatar.setTransaction_id(purchaseInfo.getTransaction_id());
                                        avatarList = FeedAvatarManager.getInstance().getS1AvatarList();
                                        // 防止重复记录
                                        boolean flag = false;
                                        // A record counts as a duplicate when any entry in this
                                        // list has the same purchase time. Transaction ids are
                                        // stored but not compared, so of two purchases with the
                                        // same time only the first is kept.
                                        for (int i = 0; i < avatarList.size(); i++) {
                                            FeedAvatar fa = avatarList.get(i);
                                            long tinme = fa.getTime();
                                            if (purchaseInfo.getPurchase_time() == tinme) {
                                                flag = true;
                                                break;
                                            }
                                        }
                                        if (!flag) {
                                            avatarList.add(feedAvatar);
                                        }
                                        break;
                                    case "2.1":
                                        // Same tiers as chapter 1: bypass uses 12 and 30,
                                        // otherwise 6 and 18, and the result goes to the S2 list.
                                        if (bypass.equals("true")) {
                                            if (payIndex.equals("12")) {
                                                avatarLevel = "s2_1";
                                            } else if (payIndex.equals("30")) {
                                                avatarLevel = "s2_2";
                                            }
                                        } else {
                                            if (payIndex.equals("6")) {
                                                avatarLevel = "s2_1";
                                            } else if (payIndex.equals(("18"))) {
                                                avatarLevel = "s2_2";
                                            }
                                        }
                                        feedAvatar = new FeedAvatar();
                                        feedAvatar.setTime(purchaseInfo.getPurchase_time());
                                        feedAvatar.setAvatarLevel(avatarLevel);
                                        feedAvatar.setTransaction_id(purchaseInfo.getTransaction_id());
                                        avatarList = FeedAvatarManager.getInstance().getS2AvatarList();
                                        // 防止重复记录
                                        boolean flag2 = false;
                                        for (int i = 0; i < avatarList.size(); i++) {
                                            FeedAvatar fa = avatarList.get(i);
                                            long tinme = fa.getTime();
                                            if (purchaseInfo.getPurchase_time() == tinme) {
                                                flag2 = true;
                                                break;
                                            }
                                        }
                                        if (!flag2) {
                                            avatarList.add(feedAvatar);
                                        }
                                        break;
                                    case "1.2":
                                        // For the chapter 1 extra, the bypass tiers are 6 and 12
                                        // instead of 12 and 30, while the other branch keeps 6 and
                                        // 18. Old ids such as "1.1_6" arrive here as chapter "1.2"
                                        // after parseProductId renames them.
                                        if (bypass.equals("true")) {
                                            if (payIndex.equals("6")) {
                                                avatarLevel = "e1_1";
                                            } else if (payIndex.equals("12")) {
                                                avatarLevel = "e1_2";
                                            }
                                        } else {
                                            if (payIndex.equals("6")) {
                                                avatarLevel = "e1_1";
                                            } else if (payIndex.equals(("18"))) {
                                                avatarLevel = "e1_2";
                                            }
                                        }
                                        feedAvatar = new FeedAvatar();
                                        feedAvatar.setTime(purchaseInfo.getPurchase_time());
                                        feedAvatar.setAvatarLevel(avatarLevel);
                                        feedAvatar.setTransaction_id(purchaseInfo.getTransaction_id());
                                        // Entries for the chapter 1 extra go to the E1 list, which
                                        // hasUnlocked checks for id "1.1".
                                        avatarList = FeedAvatarManager.getInstance().getE1AvatarList();
                                        boolean flag3 = false;
                                        for (int i = 0; i < avatarList.size(); i++) {
                                            FeedAvatar fa = avatarList.get(i);
                                            long tinme = fa.getTime();
                                            if (purchaseInfo.getPurchase_time() == tinme) {
                                                flag3 = true;
                                                break;
                                            }
                                        }
                                        if (!flag3) {
                                            avatarList.add(feedAvatar);
                                        }
                                        break;
                                    case "2.2":
                                        if (bypass.equals("true")) {  // 新购买记录处理
                                            if (payIndex.equals("6")) {
                                                avatarLevel = "e2_1";
                                            } else if (payIndex.equals("12")) {
                                                avatarLevel = "e2_2";
                                            }
                                        } else {  // 旧购买记录处理
                                            if (payIndex.equals("6")) {
                                                avatarLevel = "e2_1";
                                            } else if (payIndex.equals(("18"))) {
                                                avatarLevel = "e2_2";
                                            }
                                        }
                                        feedAvatar = new FeedAvatar();
                                        feedAvatar.setTime(purchaseInfo.getPurchase_time());
                                        feedAvatar.setAvatarLevel(avatarLevel);
                                        feedAvatar.setTransaction_id(purchaseInfo.getTransaction_id());
                                        // Example: the old id "2.1_6" arrives as chapter "2.2",
                                        // price "6", bypass false and lands here as e2_1, after
                                        // parseProductId has already added s2_1 to the S2 list for
                                        // the same purchase.
                                        avatarList = FeedAvatarManager.getInstance().getE2AvatarList();
                                        boolean flag4 = false;
                                        for (int i = 0; i < avatarList.size(); i++) {
                                            FeedAvatar fa = avatarList.get(i);
                                            long tinme = fa.getTime();
                                            if (purchaseInfo.getPurchase_time() == tinme) {
                                                flag4 = true;
                                                break;
                                            }
                                        }
                                        if (!flag4) {
                                            avatarList.add(feedAvatar);
                                        }
                                        break;
                                    case "3.1":
                                        // Chapter 3 uses the same tiers as chapters 1 and 2 and
                                        // feeds the S3 list.
                                        if (bypass.equals("true")) {
                                            if (payIndex.equals("12")) {
                                                avatarLevel = "s3_1";
                                            } else if (payIndex.equals("30")) {
                                                avatarLevel = "s3_2";
                                            }
                                        } else {
                                            if (payIndex.equals("6")) {
                                                avatarLevel = "s3_1";
                                            } else if (payIndex.equals(("18"))) {
                                                avatarLevel = "s3_2";
                                            }
                                        }
                                        feedAvatar = new FeedAvatar();
                                        feedAvatar.setTime(purchaseInfo.getPurchase_time());
                                        feedAvatar.setAvatarLevel(avatarLevel);
                                        feedAvatar.setTransaction_id(purchaseInfo.getTransaction_id());
                                        avatarList = FeedAvatarManager.getInstance().getS3AvatarList();
                                        // 防止重复记录
                                        boolean flag5 = false;
                                        for (int i = 0; i < avatarList.size(); i++) {
                                            FeedAvatar fa = avatarList.get(i);
                                            long tinme = fa.getTime();
                                            if (purchaseInfo.getPurchase_time() == tinme) {
                                                flag5 = true;
                                                break;
                                            }
                                        }
                                        if (!flag5) {
                                            avatarList.add(feedAvatar);
                                        }
                                        break;
                                    case "4.1":
                                        // Chapters 4 and 5 ignore the bypass flag: only 12 and 30
                                        // map to levels, so a price of 6 or 18 is stored as
                                        // "DEFAULT".
                                        if (payIndex.equals("12")) {
                                            avatarLevel = "s4_1";
                                        } else if (payIndex.equals(("30"))) {
                                            avatarLevel = "s4_2";
                                        }
                                        feedAvatar = new FeedAvatar();
                                        feedAvatar.setTime(purchaseInfo.getPurchase_time());
                                        feedAvatar.setAvatarLevel(avatarLevel);
                                        feedAvatar.setTransaction_id(purchaseInfo.getTransaction_id());
                                        avatarList = FeedAvatarManager.getInstance().getS4AvatarList();
                                        // 防止重复记录
                                        boolean flag6 = false;
                                        for (int i = 0; i < avatarList.size(); i++) {
                                            FeedAvatar fa = avatarList.get(i);
                                            long tinme = fa.getTime();
                                            if (purchaseInfo.getPurchase_time() == tinme) {
                                                flag6 = true;
                                                break;
                                            }
                                        }
                                        if (!flag6) {
                                            avatarList.add(feedAvatar);
                                        }
                                        break;
                                    case "5.1":
                                        // Same 12 and 30 table as chapter 4, feeding the S5 list.
                                        if (payIndex.equals("12")) {
                                            avatarLevel = "s5_1";
                                        } else if (payIndex.equals(("30"))) {
                                            avatarLevel = "s5_2";
                                        }
                                        feedAvatar = new FeedAvatar();
                                        feedAvatar.setTime(purchaseInfo.getPurchase_time());
                                        feedAvatar.setAvatarLevel(avatarLevel);
                                        feedAvatar.setTransaction_id(purchaseInfo.getTransaction_id());
                                        avatarList = FeedAvatarManager.getInstance().getS5AvatarList();
                                        // 防止重复记录
                                        boolean flag7 = false;
                                        for (int i = 0; i < avatarList.size(); i++) {
                                            FeedAvatar fa = avatarList.get(i);
                                            long tinme = fa.getTime();
                                            if (purchaseInfo.getPurchase_time() == tinme) {
                                                flag7 = true;
                                                break;
                                            }
                                        }
                                        if (!flag7) {
                                            avatarList.add(feedAvatar);
                                        }
                                        break;
                                }
                            }
                        }

                        // Called once after every record has been merged and before event.unlock,
                        // so the event fires only when all lists are updated.
                        FeedAvatarManager.refreshAvatars();

                        if (event != null) {
                            // The raw response body is passed on unparsed.
                            event.unlock(response.getRawBody());
                        }
                    }
                });

                // Sent from inside the executor task; the listener above receives the outcome.
                request.sendPost(true);
            }
        });
    }


    // 例: 2_12xnew, 2.2_12
    private static String[] parseProductId(String product_id, PurchaseInfo purchaseInfo) {
        // Returns chapter, price and bypass flag as three strings, or null when the id, after the
        // package-name prefix is removed, does not split on "_" into exactly two parts. Examples:
        // "2_12xnew" gives "2.1", "12", "false", and "2.2_12" gives "2.2", "12", "false". A null
        // id throws at the first check.
        String[] ids = null;
        if (product_id.contains("com.branetix.extramessage")) {
            product_id = product_id.replace("com.branetix.extramessage", "");
        }
        // split drops trailing empty strings, so an id ending in "_" yields one part and returns
        // null; three or more parts also return null.
        String[] temp = product_id.split("_");
        if (temp.length == 2) {
            boolean bypass = false;
            ids = new String[3];
            String chapterIndex = temp[0];
            String payIndex = temp[1];
            // The "xnew" marker is searched for across the whole remaining id, not just one part.
            // Only a dotted chapter on this path sets bypass to true; e.g. "1.1_12xnew" keeps
            // chapter "1.1" with bypass true.
            if (product_id.contains("xnew")) { //    新渠道 处理
                if (!chapterIndex.contains(".")) {
                    chapterIndex = chapterIndex + ".1";
                } else {
                    bypass = true;
                }
            } else {
                if (!chapterIndex.contains(".")) {
                    chapterIndex = chapterIndex + ".1";  //旧渠道
                } else {
                    // Old dotted ids are handled twice. These calls add the chapter 1 or chapter 2
                    // standard avatar straight away, each ignoring chapters other than its own,
                    // and the renamed ".2" chapter then yields an extra avatar in the caller's
                    // switch.
                    addChapter1Avatar(chapterIndex, payIndex, purchaseInfo);
                    addChapter2Avatar(chapterIndex, payIndex, purchaseInfo);
                    // replace swaps every ".1", so "1.1" becomes "1.2" and "2.1" becomes "2.2"; a
                    // dotted chapter without ".1", such as "2.2", stays as it is.
                    chapterIndex = chapterIndex.replace(".1", ".2");  // 旧渠道扩展包 .1 转换为 .2
                }
            }
            // Removed after the chapter logic, so the callers' price comparisons see bare numbers
            // such as "12".
            if (payIndex.contains("xnew")) {
                payIndex = payIndex.replace("xnew", "");
            }
            ids[0] = chapterIndex;
            ids[1] = payIndex;
            // Stored as text because the array holds strings; the caller compares it with "true".
            ids[2] = bypass ? "true" : "false";
        }
        return ids;
    }


    /*
    如果是旧渠道的第一章，则需要把第一章的头像列表中的头像也加上
     */
    private static void addChapter1Avatar(String chapterIndex, String payIndex, PurchaseInfo info) {
        // Acts only for chapter "1.1": price 6 gives s1_1, 18 gives s1_2 and anything else
        // "DEFAULT". The entry joins the S1 list unless one with the same purchase time is already
        // there.
        if (chapterIndex.equals("1.1")) {
            FeedAvatar feedAvatar = null;
            String avatarLevel = "DEFAULT";
            if (payIndex.contains("xnew")) {
                payIndex = payIndex.replace("xnew", "");
            }
            if (payIndex.equals("6")) {
                avatarLevel = "s1_1";
            } else if (payIndex.equals(("18"))) {
                avatarLevel = "s1_2";
            }
            feedAvatar = new FeedAvatar();
            feedAvatar.setTime(info.getPurchase_time());
            feedAvatar.setAvatarLevel(avatarLevel);
            feedAvatar.setTransaction_id(info.getTransaction_id());
            List<FeedAvatar> avatarList = FeedAvatarManager.getInstance().getS1AvatarList();
            // 防止重复记录
            boolean flag = false;
            for (int i = 0; i < avatarList.size(); i++) {
                FeedAvatar fa = avatarList.get(i);
                long tinme = fa.getTime();
                if (info.getPurchase_time() == tinme) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                avatarList.add(feedAvatar);
            }
        }
    }

    /*
    如果是旧渠道的第二章，则需要把第二章的头像列表中的头像也加上
     */
    private static void addChapter2Avatar(String chapterIndex, String payIndex, PurchaseInfo info) {
        // Chapter 2 counterpart of addChapter1Avatar, with the same 6 and 18 tiers, writing to the
        // S2 list. It is called for every old dotted id and does nothing unless the chapter is
        // "2.1".
        if (chapterIndex.equals("2.1")) {
            FeedAvatar feedAvatar = null;
            String avatarLevel = "DEFAULT";
            if (payIndex.contains("xnew")) {
                payIndex = payIndex.replace("xnew", "");
            }
            if (payIndex.equals("6")) {
                avatarLevel = "s2_1";
            } else if (payIndex.equals(("18"))) {
                avatarLevel = "s2_2";
            }
            feedAvatar = new FeedAvatar();
            feedAvatar.setTime(info.getPurchase_time());
            feedAvatar.setAvatarLevel(avatarLevel);
            feedAvatar.setTransaction_id(info.getTransaction_id());
            List<FeedAvatar> avatarList = FeedAvatarManager.getInstance().getS2AvatarList();
            // 防止重复记录
            boolean flag = false;
            for (int i = 0; i < avatarList.size(); i++) {
                FeedAvatar fa = avatarList.get(i);
                long tinme = fa.getTime();
                if (info.getPurchase_time() == tinme) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                avatarList.add(feedAvatar);
            }
        }
    }

    /**
     * 判断该章节是否已解锁
     */
    public static boolean hasUnlocked(String id) {
        // Starts false, so ids not listed in the switch and the null path both report locked.
        boolean hasUnlock = false;
        // A null id is not answered from local data: it starts an asynchronous sync and returns
        // false at once, and both callbacks reselect the current avatar whether the sync worked or
        // not.
        if (id == null){
            // 检查投喂记录
            Logger.ds("更新服务器投喂记录");

            UnlockManager.syncPurchaseRecords(new CallToUnlockEvent() {
                @Override
                public void unlock(String response) {
                    GameManager.INSTANCE.findAndSetCurrentAvatar();
                }

                @Override
                public void failToUnlock() {
                    GameManager.INSTANCE.findAndSetCurrentAvatar();
                }
            });
        }else {
            // Here a dotted id names an extra chapter and checks an E list, e.g. "1.1" checks E1,
            // while plain "1" to "5" check the S lists. This differs from the sync, where chapter
            // "1.1" fills S1. A chapter counts as unlocked once its list holds any entry.
            switch (id) {
                case "1.1":
                    if (FeedAvatarManager.getInstance().getE1AvatarList().size() > 0){
                        hasUnlock = true;
                    }
                    break;
                case "1":
                    // Chapter 1 reports unlocked whether or not the S1 list has entries.
                    if (FeedAvatarManager.getInstance().getS1AvatarList().size() > 0) {
                        hasUnlock = true;
                    } else {
                        hasUnlock = true;
                    }
                    break;
                case "2.1":
                    if (FeedAvatarManager.getInstance().getE2AvatarList().size() > 0){
                        hasUnlock = true;
                    }
                    break;
                case "2":
                    if (FeedAvatarManager.getInstance().getS2AvatarList().size() > 0) {
                        hasUnlock = true;
                    }
                    break;
                case "3":
                    if (FeedAvatarManager.getInstance().getS3AvatarList().size() > 0) {
                        hasUnlock = true;
                    }
                    break;
                case "4":
                    if (FeedAvatarManager.getInstance().getS4AvatarList().size() > 0) {
                        hasUnlock = true;
                    }
                    break;
                case "5":
                    if (FeedAvatarManager.getInstance().getS5AvatarList().size() > 0) {
                        hasUnlock = true;
                    }
                    break;
            }
        }
        return hasUnlock;
    }



    /**
     * Broadcasts a media-scanner request for the file's Uri so the system indexes the file, e.g.
     * so a saved image shows in the gallery. A null context or path raises NullPointerException,
     * which is logged, as is OutOfMemoryError; other exceptions reach the caller.
     */
    public static void scanMediaFile(Context context, String filePath) {

            try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File file = new File(filePath);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
        }
        catch (NullPointerException e)
        {
            Logger.ds("更新图库图片失败1...");
            Logger.getInstance().error("==w", e);
        }
        catch (OutOfMemoryError e)
        {
            Logger.ds("更新图库图片失败2...");
            Logger.getInstance().error("==w", e);
        }
    }
}
