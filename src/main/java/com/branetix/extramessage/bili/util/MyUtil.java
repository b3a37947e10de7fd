package com.branetix.extramessage.bili.util;

import android.app.Activity;
import android.content.Context;

import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.TradeTable;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.request.PictureRecordAddRequest;
import com.branetix.extramessage.bili.request.PictureRecordsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Game helpers: story ids, the feeding tier, photo records and downloads.
 */
public class MyUtil {

    public static void requestPermissionForStorage(Activity activity) {
        PermissionUtil.verifyStoragePermissions(activity);
    }

    /** The server's story id for a local one: "1" gives "S1", the extra story "1.1" gives "E1". */
    public static String transform(String storyId) {
        if (storyId == null) {
            return null;
        }
        return storyId.contains(".") ? "E" + storyId.substring(0, storyId.indexOf('.')) : "S" + storyId;
    }

    /** The local story id of a message id: "S2_15" gives "2", "E1_3" gives "1.1"; else null. */
    public static String convertSID(String messageId) {
        if (messageId == null || messageId.length() < 2 || messageId.indexOf('_') < 2) {
            return null;
        }
        String number = messageId.substring(1, messageId.indexOf('_'));
        char kind = Character.toUpperCase(messageId.charAt(0));
        return kind == 'S' ? number : kind == 'E' ? number + ".1" : null;
    }

    // Feeding tier of a feed avatar name: "_2" avatars 3, "_1" avatars 2, other purchases 1.
    private static int level(String feedName) {
        return feedName == null ? 0 : feedName.endsWith("_2") ? 3 : feedName.endsWith("_1") ? 2 : 1;
    }

    /** Sets the ranking icon ("feed_icon") to the highest feed avatar among the recorded purchases. */
    public static void refreshRankingIcon() {
        List<TradeTable> trades = DatabaseController.getInstance().queryTradeInfoList();
        if (trades == null) {
            return;
        }
        String best = null;
        for (TradeTable trade : trades) {
            String feed = CoverResources.getFeedName(trade.getProductId());
            if (level(feed) > level(best)) {
                best = feed;
            }
        }
        if (best != null) {
            PrefsStore.putString("feed_icon", best);
        }
    }

    /** 0 no purchase, 1 a purchase without feed avatar, 2 and 3 the two feed avatar tiers. */
    public static int getVipLevel() {
        return level(PrefsStore.getString("feed_icon", null));
    }

    public static boolean isVip3() {
        return getVipLevel() == 3;
    }

    /** Sends the unlocked photos to the server when logged in. */
    public static void refreshGallery() {
        if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
            new PictureRecordAddRequest(null).post();
        }
    }

    /** Adds the photos the server has recorded to the local gallery. */
    public static void restoreGalleryPhoto() {
        new PictureRecordsRequest().get();
    }

    /** The folder of downloaded videos, ending with a separator. */
    public static String getVideoPath() {
        return EXmsgApp.getInstance().getDownloadPath();
    }

    public static String sizeFormatNum2String(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024f * 1024 * 1024));
    }

    /** The animated pendant's frames, drawables pendant_t2_s1_01, _02, ... */
    public static int[] getResFromT2S1(Context context) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; ; i++) {
            int id = context.getResources().getIdentifier(String.format(Locale.US, "pendant_t2_s1_%02d", i), "drawable", context.getPackageName());
            if (id == 0) {
                break;
            }
            ids.add(id);
        }
        int[] frames = new int[ids.size()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = ids.get(i);
        }
        return frames;
    }
}
