/*
 * Maps short cover keys to drawable ids, and builds and decodes the stub strings that carry a
 * cover key and a source. buildCoverKey wraps a key as the prefix, a bumped head, "_", the source
 * and "xnew". normalizeCoverKey strips that wrapping and reverses the bump, giving a key for
 * getCoverResId or getIconResId. getFeedName reads head and tail together to pick an
 * avatarDrawables key for getAvatarResId. The three tables are public static collections filled by
 * static initializers when the class loads, and no method here modifies them afterwards.
 */
package com.branetix.extramessage.bili.define;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * @Description : 动态封面相关
 */
public class CoverResources {

    /**
     *  封面编码与封面图
     */
    public static final LinkedList<Pair<String, Integer>> covers = new LinkedList<>();

    static {
        // Keys are unique, so the first-match scan in getCoverResId finds at most one entry. Only
        // "1" and "2" have sub keys ("1.1", "2.1"), and every key normalizeCoverKey can return is
        // in this list, so passing its result to getCoverResId never yields -1.
        covers.add(Pair.create("1",Integer.valueOf(R.drawable.cover_s1)));
        covers.add(Pair.create("1.1",Integer.valueOf(R.drawable.cover_e1)));
        covers.add(Pair.create("2",Integer.valueOf(R.drawable.cover_s2)));
        covers.add(Pair.create("2.1",Integer.valueOf(R.drawable.cover_e2)));
        covers.add(Pair.create("3",Integer.valueOf(R.drawable.cover_s3)));
        covers.add(Pair.create("4",Integer.valueOf(R.drawable.cover_s4)));
        covers.add(Pair.create("5",Integer.valueOf(R.drawable.cover_s5)));
    }

    /**
     * 根据编码获得封面Res id，找不到返回-1
     */
    public static int getCoverResId(String stub){
        // A null or unlisted stub matches nothing and keeps -1. For example, getCoverResId("3.1")
        // returns -1, because "3.1" occurs only as a head inside stubs and is not a key here.
        int resId = -1;
        for(Pair<String,Integer> pair : covers){
            // TextUtils.equals treats one null argument as unequal rather than throwing, so a null
            // stub needs no separate check.
            if(TextUtils.equals(pair.first,stub)){
                resId = pair.second.intValue();
                break;
            }
        }
        return resId;
    }


    /**
     *  从动态坐标中取出封面编码，无法识别时返回"1"
     */
    public static String normalizeCoverKey(@NonNull String coverStub){
        // Unrecognised input falls back to "1", which is also the key when the head is exactly
        // "1.1".
        String cKey = "1";
        // This also catches null despite @NonNull, since TextUtils.isEmpty accepts null.
        if(TextUtils.isEmpty(coverStub)){
            return "1";
        }
        // replace removes the prefix wherever it occurs, not only at the start; the same holds for
        // "xnew" below.
        if(coverStub.contains("com.branetix.extramessage")) {
            coverStub = coverStub.replace("com.branetix.extramessage", "");
        }
        if(coverStub.contains("xnew")) {
            coverStub = coverStub.replace("xnew", "");
        }
        // Exactly two parts are required. "com.branetix.extramessage2.1_12xnew" becomes
        // "2.1_12xnew", giving head "2.1" and key "2" (buildCoverKey's heads: story N is "N.1",
        // extra N.1 is "N.2"). "1_" splits to one part, because trailing empties are dropped, so
        // it gives "1".
        String[] array = coverStub.split("_");
        if(array.length!=2) return "1";
        String headStub = array[0];
        // Only the heads that buildCoverKey produces from listed keys are mapped. Any other head,
        // such as "3.2" or "6.1", keeps the default "1".
        if(TextUtils.equals(headStub, "1.1")) {
            cKey = "1";
        }else if(TextUtils.equals(headStub, "1.2")) {
            cKey = "1.1";
        }else if(TextUtils.equals(headStub, "2.1")) {
            cKey = "2";
        }else if(TextUtils.equals(headStub, "2.2")) {
            cKey = "2.1";
        }else if(TextUtils.equals(headStub, "3.1")) {
            cKey = "3";
        }else if(TextUtils.equals(headStub, "4.1")) {
            cKey = "4";
        }else if(TextUtils.equals(headStub, "5.1")) {
            cKey = "5";
        }
        return cKey;
    }

    /**
     * 是否为子封面编码（非空且包含"."）
     * @return true是
     */
    public static final boolean isSubCover(String coverKey) {
        // A key counts as a sub key by the dot alone: "2.1" gives true and "2" gives false. The
        // contains call runs only after noEmpty passes, because && short-circuits.
        return StringUtil.noEmpty(coverKey) && coverKey.contains(".");
    }

    /**
     *  1 -> 1.1, 2.1 -> 2.2
     */
    public static String buildCoverKey(String coverKey,String source){
        // The source is appended as the tail. buildCoverKey("1", "6") gives
        // "com.branetix.extramessage1.1_6xnew", and buildCoverKey("1.1", "6") gives "...1.2_6xnew",
        // which getFeedName maps to "e1_1". The replace changes every ".1", and a null coverKey
        // throws.
        return "com.branetix.extramessage" +(coverKey.contains(".") ? coverKey.replace(".1",".2") : coverKey + ".1") + "_" + source + "xnew";
    }



    /**
     * 动态封面图标
     */
    public static final HashMap<String,Integer> iconDrawables = new HashMap<>();

    static {
        iconDrawables.put("1.1", R.drawable.ic_ds_e1);
        iconDrawables.put("2.1", R.drawable.ic_ds_e2);
        iconDrawables.put("1", R.drawable.ic_ds_s1);
        iconDrawables.put("2", R.drawable.ic_ds_s2);
        iconDrawables.put("3", R.drawable.ic_ds_s3);
        iconDrawables.put("4", R.drawable.ic_ds_s4);
        iconDrawables.put("5", R.drawable.ic_ds_s5);
    }


    /**
     * HashMap.get returns null for an unknown key, and unboxing that null into int throws
     * NullPointerException, unlike getCoverResId, which returns -1. This table has the same seven
     * keys as covers, so every result of normalizeCoverKey is present.
     */
    public static final int getIconResId(String cKey) {
        return iconDrawables.get(cKey);
    }




    /**
     * 聊天对话框头像
     */
    public static final HashMap<String,Integer> avatarDrawables = new HashMap<>();

    static {
        // "DEFAULT" is getFeedName's fallback, and it shares its drawable with "L".
        avatarDrawables.put("DEFAULT", R.drawable.chat_left_avatar);
        avatarDrawables.put("L",       R.drawable.chat_left_avatar);
        avatarDrawables.put("N",       R.drawable.avatar_n);
        avatarDrawables.put("H",       R.drawable.avatar_h);
        avatarDrawables.put("e1_1",    R.drawable.feed_e1_1);
        avatarDrawables.put("e1_2",    R.drawable.feed_e1_2);
        avatarDrawables.put("e2_1",    R.drawable.feed_e2_1);
        avatarDrawables.put("e2_2",    R.drawable.feed_e2_2);
        avatarDrawables.put("s1_1",    R.drawable.feed_s1_1);
        avatarDrawables.put("s1_2",    R.drawable.feed_s1_2);
        avatarDrawables.put("s2_1",    R.drawable.feed_s2_1);
        avatarDrawables.put("s2_2",    R.drawable.feed_s2_2);
        avatarDrawables.put("s3_1",    R.drawable.feed_s3_1);
        avatarDrawables.put("s3_2",    R.drawable.feed_s3_2);
        avatarDrawables.put("s4_1",    R.drawable.feed_s4_1);
        avatarDrawables.put("s4_2",    R.drawable.feed_s4_2);
        avatarDrawables.put("s5_1",    R.drawable.feed_s5_1);
        avatarDrawables.put("s5_2",    R.drawable.feed_s5_2);
    }


    /**
     * The same unboxing rule as getIconResId applies. Every name getFeedName returns is a key
     * here, so its output can be passed in directly.
     */
    public static final int getAvatarResId(String source) {
        return avatarDrawables.get(source);
    }


    /**
     * 根据动态坐标获得头像
     *
     * @param coverStub coordinate
     * @desc  com.branetix.extramessage1_6xnew
     */
    public static final String getFeedName(String coverStub) {
        // Decodes the same way as normalizeCoverKey but keeps the tail. For example,
        // "com.branetix.extramessage3.1_30xnew" becomes "3.1_30", with head "3.1" and tail "30",
        // so the result is "s3_2".
        if(TextUtils.isEmpty(coverStub)) {
            return "DEFAULT";
        }
        if(coverStub.contains("com.branetix.extramessage")) {
            coverStub = coverStub.replace("com.branetix.extramessage", "");
        }
        if(coverStub.contains("xnew")) {
            coverStub = coverStub.replace("xnew", "");
        }
        String[] args = coverStub.split("_");
        if(args.length != 2) return "DEFAULT" ;
        String head = args[0];
        String tail = args[1];
        // Heads "1.2" and "2.2" accept tails "6" and "12", while heads of the form "N.1" accept
        // "12" and "30". Any other pairing, such as head "1.2" with tail "30", matches no branch
        // and falls through to "DEFAULT".
        if(TextUtils.equals(head, "1.2")) {
            if(TextUtils.equals(tail, "6")) {
                Logger.ds(">>返回\tE1_1: e1_1");
                return "e1_1";
            }else if(TextUtils.equals(tail, "12")) {
                Logger.ds(">>返回\tE1_2: e1_2");
                return "e1_2";
            }
        }
        if(TextUtils.equals(head, "2.2")) {
            if(TextUtils.equals(tail, "6")) {
                Logger.ds(">>返回\tE2_1: e2_1");
                return "e2_1";
            }else if(TextUtils.equals(tail, "12")) {
                Logger.ds(">>返回\tE2_2: e2_2");
                return "e2_2";
            }
        }

        if(TextUtils.equals(head, "1.1")) {
            if(TextUtils.equals(tail, "12")) {
                Logger.ds(">>返回\tS1_1: s1_1");
                return "s1_1";
            }else if(TextUtils.equals(tail, "30")) {
                Logger.ds(">>返回\tS1_2: s1_2");
                return "s1_2";
            }
        }
        if(TextUtils.equals(head, "2.1")) {
            if(TextUtils.equals(tail, "12")) {
                Logger.ds(">>返回\tS2_1: s2_1");
                return "s2_1";
            }else if(TextUtils.equals(tail, "30")) {
                Logger.ds(">>返回\tS2_2: s2_2");
                return "s2_2";
            }
        }
        if(TextUtils.equals(head, "3.1")) {
            if(TextUtils.equals(tail, "12")) {
                Logger.ds(">>返回\tS3_1: s3_1");
                return "s3_1";
            }else if(TextUtils.equals(tail, "30")) {
                Logger.ds(">>返回\tS3_2: s3_2");
                return "s3_2";
            }
        }
        if(TextUtils.equals(head, "4.1")) {
            if(TextUtils.equals(tail, "12")) {
                Logger.ds(">>返回\tS4_1: s4_1");
                return "s4_1";
            }else if(TextUtils.equals(tail, "30")) {
                Logger.ds(">>返回\tS4_2: s4_2");
                return "s4_2";
            }
        }
        if(TextUtils.equals(head, "5.1")) {
            if(TextUtils.equals(tail, "12")) {
                Logger.ds(">>返回\tS5_1: s5_1");
                return "s5_1";
            }else if(TextUtils.equals(tail, "30")) {
                Logger.ds(">>返回\tS5_2: s5_2");
                return "s5_2";
            }
        }
        // Reached for any head or tail not matched above, including heads like "3.2" that no
        // branch reads.
        return"DEFAULT";
    }
}
