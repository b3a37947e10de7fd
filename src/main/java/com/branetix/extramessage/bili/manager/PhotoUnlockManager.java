/*
 * Tracks which gallery photos the player has unlocked, as a set of names. It also keeps a shared
 * list that pairs each photo's display name with its thumbnail resource name. Incoming names pass
 * through cleanPhotoName, which strips suffixes and brackets and yields a lowercase underscore
 * form such as "s1_01". isPhotoUnlocked tries that form along with its hyphen and upper-case
 * variants, and isAllPhotosUnlocked counts names by chapter prefix against a fixed total per
 * chapter.
 */
package com.branetix.extramessage.bili.manager;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

//解锁照片管理器
class PhotoUnlockManager {

    /**
     * Static, so every instance shares one list; after a reset load it holds 35 pairs.
     */
    public static final ArrayList<Pair<String, String>> photoNamePairs = new ArrayList<>();
    //记录解锁了的照片
    private Set<String> unlockedPhotos;

    PhotoUnlockManager() {
        if (unlockedPhotos == null) {
            unlockedPhotos = new HashSet<>();
        }
    }

    /**
     * 替换已解锁照片
     */
    void replaceUnlockedPhotos(Set<String> unlockedPhotosL) {
        // Names are copied as given, not cleaned, so isPhotoUnlocked also checks hyphen and
        // upper-case forms. The pair list is then rebuilt from scratch.
        unlockedPhotos.clear();
        unlockedPhotos.addAll(unlockedPhotosL);

        loadPhotoList(true);
    }

    //照片 名-用于展示 pair
    void loadPhotoList(boolean reset) {
        // Without reset, the 35 pairs are appended again, which leaves duplicates in the shared
        // list.
        if (reset) {
            photoNamePairs.clear();
        }

        photoNamePairs.add(Pair.create("S1-01", "s1_01_t"));
        photoNamePairs.add(Pair.create("S1-02", "s1_02_t"));
        photoNamePairs.add(Pair.create("S1-03", "s1_03_t"));
        photoNamePairs.add(Pair.create("S1-04", "s1_04_t"));
        photoNamePairs.add(Pair.create("S1-05", "s1_05_t"));

        photoNamePairs.add(Pair.create("E1-01", "e1_01_t"));
        photoNamePairs.add(Pair.create("E1-02", "e1_02_t"));
        photoNamePairs.add(Pair.create("E1-03", "e1_03_t"));

        photoNamePairs.add(Pair.create("S2-01", "s2_01_t"));
        photoNamePairs.add(Pair.create("S2-02", "s2_02_t"));
        photoNamePairs.add(Pair.create("S2-03", "s2_03_t"));
        photoNamePairs.add(Pair.create("S2-04", "s2_04_t"));
        photoNamePairs.add(Pair.create("S2-05", "s2_05_t"));
        photoNamePairs.add(Pair.create("S2-06", "s2_06_t"));
        photoNamePairs.add(Pair.create("S2-07", "s2_07_t"));
        photoNamePairs.add(Pair.create("S2-08", "s2_08_t"));

        photoNamePairs.add(Pair.create("E2-01", "e2_01_t"));
        photoNamePairs.add(Pair.create("E2-02", "e2_02_t"));
        photoNamePairs.add(Pair.create("E2-03", "e2_03_t"));

        photoNamePairs.add(Pair.create("S3-01", "s3_01_t"));
        photoNamePairs.add(Pair.create("S3-02", "s3_02_t"));
        photoNamePairs.add(Pair.create("S3-03", "s3_03_t"));
        photoNamePairs.add(Pair.create("S3-04", "s3_04_t"));

        photoNamePairs.add(Pair.create("S4-01", "s4_01_t"));
        photoNamePairs.add(Pair.create("S4-02", "s4_02_t"));
        photoNamePairs.add(Pair.create("S4-03", "s4_03_t"));
        photoNamePairs.add(Pair.create("S4-04", "s4_04_t"));
        photoNamePairs.add(Pair.create("S4-05", "s4_05_t"));
        photoNamePairs.add(Pair.create("S4-06", "s4_06_t"));

        photoNamePairs.add(Pair.create("S5-01", "s5_01_t"));
        photoNamePairs.add(Pair.create("S5-02", "s5_02_t"));
        photoNamePairs.add(Pair.create("S5-03", "s5_03_t"));
        photoNamePairs.add(Pair.create("S5-04", "s5_04_t"));
        photoNamePairs.add(Pair.create("S5-05", "s5_05_t"));
        photoNamePairs.add(Pair.create("S5-06", "s5_06_t"));
    }

    /**
     * Returns a copy, so callers can reorder or trim it without touching the shared list.
     */
    ArrayList<Pair<String, String>> getPhotoPairs() {
        return new ArrayList<>(photoNamePairs);
    }

    /**
     * @return 已解锁的照片集合副本
     */
    HashSet<String> getUnlockedPhotos() {
        return new HashSet<>(unlockedPhotos);
    }

    /**
     * 添加已解锁的照片
     *
     * @param photoName 照片名
     */
    public void addUnlockedPhoto(String photoName) {
        // Empty or null names are ignored. The name is cleaned first, so "S1-01_t" is stored as
        // "s1_01"; a repeat makes add return false and is not logged.
        if (!TextUtils.isEmpty(photoName)) {
            String cleanPhotoName = cleanPhotoName(photoName);
            boolean added = unlockedPhotos.add(cleanPhotoName);
            if (added) {
                Logger.ds(">> 成功加入的图片: " + cleanPhotoName);
            }
        }
    }

    /**
     * @param imageId 图片名字
     */
    public boolean isPhotoUnlocked(String imageId) {
        // Cleaning gives a lowercase name with underscores. A name that splits into exactly two
        // parts on "_" also gets a hyphen form, and both forms are tried in upper and lower case.
        // For example, "E2-02_t" cleans to "e2_02", which is checked along with "E2-02", "E2_02"
        // and "e2-02".
        String cleaned = cleanPhotoName(imageId);
        boolean isUnlocked = false;
        if (StringUtil.noEmpty(cleaned)) {
            String replacedHor = cleaned;
            String replacedUnder = cleaned;
            if (cleaned.contains("_")) {
                String[] sepStr = cleaned.split("_");
                if (sepStr.length == 2) {
                    replacedHor = sepStr[0] + "-" + sepStr[1];
                    replacedUnder = sepStr[0] + "_" + sepStr[1];
                }
            }
            if (unlockedPhotos != null) isUnlocked = unlockedPhotos.contains(cleaned);
            if (!isUnlocked) {
                isUnlocked = unlockedPhotos.contains(replacedHor.toUpperCase())
                        || unlockedPhotos.contains(replacedUnder.toUpperCase())
                        || unlockedPhotos.contains(replacedHor.toLowerCase())
                        || unlockedPhotos.contains(replacedUnder.toLowerCase());
            }
        }
        return isUnlocked;
    }

    /**
     * 统一化照片名
     *
     * @param photoName 操作前的照片名
     * @return 经过清理的照片名: e2_02, s1_01
     */
    String cleanPhotoName(String photoName) {
        // 对传入的值进行处理
        if (StringUtil.noEmpty(photoName)) {
            // replace drops every "_t" in the name, not only the trailing one, and the same holds
            // for "_h" and "_l". Traced: "S1-01_t" becomes "S1-01", then "S1_01", then "s1_01".
            if (photoName.endsWith("_t")) {
                photoName = photoName.replace("_t", "");
            }
            if (photoName.endsWith("_h")) {
                photoName = photoName.replace("_h", "");
            }
            if (photoName.endsWith("_l")) {
                photoName = photoName.replace("_l", "");
            }

            //图片名字统一_格式
            if (photoName.contains("-")) {
                // The name is rewritten only when splitting on "-" gives exactly two parts.
                String[] sepS1 = photoName.split("-");
                if (sepS1.length == 2) {
                    photoName = sepS1[0] + "_" + sepS1[1];
                }
            }

            //取出方括号中的内容
            if (photoName.contains("[") && photoName.contains("]")) {
                // Keeps the text between the first "[" and the last "]", after the suffix and
                // hyphen steps, so "[S2-03]" becomes "[S2_03]", then "S2_03", then "s2_03".
                photoName = photoName.substring(photoName.indexOf("[") + 1, photoName.lastIndexOf("]"));
            }
        } else {
            Logger.d("传入的imageName为null");
            photoName = "";
        }

        // If toLowerCase fails, the result stays the empty string.
        String cleaned = "";
        try {
            cleaned = photoName.toLowerCase();
        } catch (Exception e) {
            Logger.d("cleanPhotoName: 出错了: \n" + e.toString());
        }
        return cleaned;
    }

    /**
     * 查询该章节下超链图片是否全部解锁
     *
     * @param chapterId 章节id
     * @return 是否都解锁
     */
    public boolean isAllPhotosUnlocked(String chapterId) {
        Logger.d("检查是否解锁全部图片");
        boolean allPhotoUnlocked = false;

        if (!TextUtils.isEmpty(chapterId)) {
            // Maps each chapter id to its photo prefix and total: "1" to s1 and 5, "1.1" to e1 and
            // 3, "2" to s2 and 8, "2.1" to e2 and 3, "3" to s3 and 4, and "4" and "5" to s4 and s5
            // with 6 each. Any other id returns false.
            if (TextUtils.equals(chapterId, "1")) {
                allPhotoUnlocked = isGroupFullyUnlocked("s1", 5);
            } else if (TextUtils.equals(chapterId, "1.1")) {
                allPhotoUnlocked = isGroupFullyUnlocked("e1", 3);
            } else if (TextUtils.equals(chapterId, "2")) {
                allPhotoUnlocked = isGroupFullyUnlocked("s2", 8);
            } else if (TextUtils.equals(chapterId, "2.1")) {
                allPhotoUnlocked = isGroupFullyUnlocked("e2", 3);
            } else if (TextUtils.equals(chapterId, "3")) {
                allPhotoUnlocked = isGroupFullyUnlocked("s3", 4);
            } else if (TextUtils.equals(chapterId, "4")) {
                allPhotoUnlocked = isGroupFullyUnlocked("s4", 6);
            } else if (TextUtils.equals(chapterId, "5")) {
                allPhotoUnlocked = isGroupFullyUnlocked("s5", 6);
            }
        }

        return allPhotoUnlocked;
    }

    /**
     * @param chapterSubstr 需要检查的图片名字前缀
     * @param needCount     组内的图片总数
     */
    private boolean isGroupFullyUnlocked(String chapterSubstr, int needCount) {
        // Counts stored names that start with the prefix and requires the count to equal needCount
        // exactly, so a count above it also gives false. The prefix is lowercase, so upper-case
        // names stored through replaceUnlockedPhotos are not counted.
        boolean fullyUnlocked = false;
        if (!TextUtils.isEmpty(chapterSubstr)) {
            int unlockedCount = 0;
            Iterator<String> iterator = unlockedPhotos.iterator();
            while (iterator.hasNext()) {
                String photoName = iterator.next();
                if (photoName.startsWith(chapterSubstr)) {
                    unlockedCount = unlockedCount + 1;
                }
            }
            if (unlockedCount == needCount) fullyUnlocked = true;
        }
        return fullyUnlocked;
    }

    //清空已解锁照片
    void clearUnlockedPhotos() {
        unlockedPhotos.clear();
    }
}
