/*
 * Turns the encrypted drawables bundled with the app into decrypted files under the directory from
 * EXmsgApp.getInstance().getUnpicsPath(), each file named by the MD5 of its resource entry name.
 * decompressAll builds one ImageTaskInfo per PictureInfo constant and hands the list to
 * decompressImages. decompressImages works through the list on TaskExecutor, skipping files that
 * already exist and otherwise calling decompressOne up to three times. decompressOne reads the raw
 * resource, decrypts it through ExtraMessageNativeManager, writes it out and accepts it only if
 * checkFileMd5 finds the file's MD5 equal to the expected value. The static helpers map resource
 * IDs to those cached paths, and clearCache deletes them.
 */
package com.branetix.extramessage.bili.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.branetix.exnative.ExtraMessageNativeManager;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.util.FileUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MD5Util;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片解压解密工具管理类
 */
public class ImageXManager {

    /**
     * 解压单张图片任务
     *
     * @param info     图片任务信息
     * @param callback 图片解压进度回调
     * @param hideCallback true:不回调
     * @return 是否解压完成
     */
    private static boolean decompressOne(Context context, @NonNull ImageTaskInfo info, @Nullable final DecompressCallback callback, boolean hideCallback) {
        // A null task or a null raw stream falls through to return false, which decompressImages
        // counts as a failed attempt.
        if (info != null) {
            // The resource is opened as raw bytes rather than decoded as a drawable, because its
            // content is still encrypted at this point.
            InputStream inputStream = context.getResources().openRawResource(info.resId);
            if (inputStream != null) {
                FileOutputStream outputStream = null;
                try {
                    ByteArrayOutputStream byteArrayOutputStream;

                    // getUnpicsPath() is joined directly to the hashed name, so it must already
                    // end with a separator. The result is the same path that decompressImages
                    // tests for existence.
                    String filePath = EXmsgApp.getInstance().getUnpicsPath() + info.fileName;
                    // Opening the stream creates or truncates the target file before anything is
                    // decrypted, so a failed attempt can leave an empty or partial file behind.
                    outputStream = new FileOutputStream(filePath);
                    byteArrayOutputStream = new ByteArrayOutputStream();

                    // The whole resource is buffered in memory in 2048-byte chunks, because
                    // decryptImage takes one complete byte array.
                    byte[] arrayOfByte = new byte[2048];
                    int i;
                    // read returns -1 at end of stream; the > -1 test also accepts a zero-length
                    // read, which writes nothing.
                    while ((i = inputStream.read(arrayOfByte)) > -1) {
                        byteArrayOutputStream.write(arrayOfByte, 0, i);
                    }

                    byte[] decryptData = ExtraMessageNativeManager.INSTANCE.decryptImage(byteArrayOutputStream.toByteArray());

                    outputStream.write(decryptData, 0, decryptData.length);
                    outputStream.flush();

                    // The streams are closed here so the file is complete on disk before its MD5
                    // is computed. The finally block covers the path where an IOException skips
                    // these lines.
                    outputStream.close();
                    byteArrayOutputStream.close();
                    inputStream.close();

                    // 检验MD5
                    boolean matchMD5 = checkFileMd5(filePath, info);
                    // Progress is reported only for a matching file and only when hideCallback is
                    // false. The percentage is index over total scaled to 0–100; for example, task
                    // 3 of 12 gives (int)(0.25 * 100) = 25.
                    if (matchMD5) {
                        if (callback != null && !hideCallback) {
                            callback.onProgress(info.index, info.total, (int) (info.index * 1.0f / info.total * 1.0f * 100));
                        }
                    }

                    return matchMD5;
                } catch (IOException e) {
                    // The exception is only printed; the method then returns false so that the
                    // caller retries.
                    e.printStackTrace();
                } finally {
                    FileUtil.close(outputStream);
                    FileUtil.close(inputStream);
                }

            }
        }
        return false;
    }

    /**
     * 解压所有图片
     *
     * @param callback 图片解压进度回调
     */
    public static void decompressAll(Context context, @Nullable final DecompressCallback callback) {
        // Tasks are built in PictureInfo declaration order, which fixes their index values and the
        // order of the progress callbacks.
        List<ImageTaskInfo> imageTaskInfos = new LinkedList<>();
        for (PictureInfo info : PictureInfo.values()) {
            String resourceName = getResourceName(context, info.resId);
            // The file name is recomputed from the real entry name of the drawable. It equals the
            // constant's hashedName only while the string in that constant matches the drawable's
            // name, and clearCache uses hashedName.
            String fileName = MD5Util.MD5(resourceName);
            // expectedMd5 is the digest the decrypted output file must have, not the digest of the
            // encrypted resource.
            imageTaskInfos.add(new ImageTaskInfo(info.resId, resourceName, fileName, info.expectedMd5));
        }
        decompressImages(context, imageTaskInfos, callback);
    }

    /**
     * Handles infoList on a task passed to TaskExecutor and writes each entry's 1-based index and
     * the list size into it before processing, so the list's items are changed. Callbacks run on
     * whatever thread TaskExecutor uses, not the caller's.
     */
    public static void decompressImages(final Context context,final List<ImageTaskInfo> infoList, @Nullable final DecompressCallback callback) {
        // An empty list gets onComplete here, since the loop below never reaches a task whose
        // index equals total.
        if (ToolUtil.isListEmpty(infoList)) {
            if (callback != null) {
                callback.onComplete();
            }
        }

        // The size is taken before the task is queued, so the list must not change length while
        // the task runs.
        final int totalPicCount = infoList.size();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < totalPicCount; i++) {
                    ImageTaskInfo task = infoList.get(i);
                    task.index = i + 1;
                    task.total = totalPicCount;

                    // An existing file is accepted without rechecking its MD5; only missing files
                    // are decrypted.
                    if (!new File(EXmsgApp.getInstance().getUnpicsPath() + task.fileName).exists()) {
                        Logger.getInstance().verbose("ImageXManager", "----------------------------------图片解压开始( " + task.resourceName + " )----------------------------------");
                        // ok starts true, so the first attempt gets hideCallback = false. After a
                        // failure ok is false, so later attempts report no progress even when they
                        // succeed.
                        boolean ok = true;
                        // At most three attempts are made; j in the log is the zero-based attempt
                        // number.
                        for (int j = 0; j < 3; j++) {
                            ok = decompressOne(context, task, callback, !ok); // 上次失败  >>>  此次不回调
                            if (!ok) {
                                Logger.getInstance().error("ImageXManager", "----------------------------------图片解压失败( " + task.resourceName + " )重试次数  >>> " + j + "<<<  ----------------------------------");
                            } else {
                                Logger.getInstance().info("ImageXManager", "----------------------------------图片解压完成( " + task.resourceName + " )----------------------------------");
                                // 所有图片解压完成 回调
                                if (task.index == task.total){
                                    if (callback != null) {
                                        callback.onComplete();
                                        Logger.getInstance().info("ImageXManager", "----------------------------------所有图片解压完成( " + totalPicCount + " )----------------------------------");
                                    }
                                }
                                break;
                            }
                        }
                        // After three failed attempts the partial or mismatching file is removed,
                        // so the existence check on a later run does not accept it.
                        if (!ok) {
                            FileUtil.safelyDelete(new File(EXmsgApp.getInstance().getUnpicsPath() + task.fileName));
                        }
                        if (!ok && callback != null) {
                            // 3次重试后还不成功 失败回调
                            callback.onFailure();
                        }
                    }
                    else {
                        // A file already present is reported as 100 percent rather than the
                        // index-based percentage.
                        if (callback != null){
                            callback.onProgress(task.index, task.total, 100);
                            // 所有图片解压完成 回调
                            if (task.index == task.total){
                                callback.onComplete();
                            }
                        }

                        Logger.getInstance().verbose("ImageXManager", "本地图片-校验通过   >>>   " + task.resourceName);
                    }
                }
            }
        });
    }

    /**
     * 图片解压进度回调
     */
    public interface DecompressCallback {
        /**
         * index is the 1-based position, total is the list size, and progress is 0–100, or 100 for
         * a file already present.
         */
        void onProgress(int index, int total, int progress);

        /**
         * Called once for each task that still fails after its retries; processing then continues
         * with the next task.
         */
        void onFailure();

        /**
         * Called when the final task succeeds or is found on disk, or at once for an empty list.
         */
        void onComplete();
    }

    /**
     * 解压图片任务信息
     */
    private static class ImageTaskInfo implements Serializable {
        /**
         * resId is read for decryption, resourceName is used only in logs, and fileName is the
         * hashed name under EXmsgApp.getInstance().getUnpicsPath().
         */
        final int resId;
        final String resourceName;
        final String fileName;
        /**
         * Compared as a string with the output of MD5Util.getFileMD5, so its case and format must
         * match that output.
         */
        final String expectedMd5;

        /**
         * Both are set by decompressImages just before the task is processed and are zero until
         * then.
         */
        int index;
        int total;

        ImageTaskInfo(int resId, String resourceName, String fileName, String expectedMd5) {
            this.resId = resId;
            this.resourceName = resourceName;
            this.fileName = fileName;
            this.expectedMd5 = expectedMd5;
        }
    }

    // 资源包常量画质等级
    @Retention(RetentionPolicy.SOURCE)
    public @interface PhotoQuality {

    }

    /**
     * Lists each bundled encrypted drawable handled by decompressAll and clearCache. Each constant
     * pairs a resource ID, the MD5 of the resource name used as the cached file name, and the MD5
     * expected of the decrypted content.
     */
    private enum PictureInfo {
        S1_1_H(R.drawable.s1_01_h, MD5Util.MD5("s1_01_h"), "15ffdb73e9186ec06d9713ef320b4631"),
        S1_2_H(R.drawable.s1_02_h, MD5Util.MD5("s1_02_h"), "c4c334b54772917c482daf45fbc1da53"),
        S1_3_H(R.drawable.s1_03_h, MD5Util.MD5("s1_03_h"), "10debdef38cddb500a9ad100804f9433"),
        S1_4_H(R.drawable.s1_04_h, MD5Util.MD5("s1_04_h"), "7125157670767ddf6059828ba1ac140e"),
        S1_5_H(R.drawable.s1_05_h, MD5Util.MD5("s1_05_h"), "32d043bea274d383dcc0a5df3df4dd82"),
        S1_1_T(R.drawable.s1_01_t, MD5Util.MD5("s1_01_t"), "066b26e94dfb689e9944a50deb1e188a"),
        S1_2_T(R.drawable.s1_02_t, MD5Util.MD5("s1_02_t"), "e993089565324fac4f3da03c355a1b1b"),
        S1_3_T(R.drawable.s1_03_t, MD5Util.MD5("s1_03_t"), "01f6a9376f82594d1d89c9b437ab8145"),
        S1_4_T(R.drawable.s1_04_t, MD5Util.MD5("s1_04_t"), "bb9f4381f84bd9d83c44af042e142260"),
        S1_5_T(R.drawable.s1_05_t, MD5Util.MD5("s1_05_t"), "f976c4a5c67e99664ca5672ebc28ab14"),
        E1_1_H(R.drawable.e1_01_h, MD5Util.MD5("e1_01_h"), "008d360c94fd5e85d4457917f57d2ff2"),
        E1_2_H(R.drawable.e1_02_h, MD5Util.MD5("e1_02_h"), "54745272ed2c391b27184593c858eea0"),
        E1_3_H(R.drawable.e1_03_h, MD5Util.MD5("e1_03_h"), "6ac08db45236ab3f2a0a38c382b4564c"),
        E1_1_T(R.drawable.e1_01_t, MD5Util.MD5("e1_01_t"), "36eae5802905ad005a5369a528bd0034"),
        E1_2_T(R.drawable.e1_02_t, MD5Util.MD5("e1_02_t"), "e6b99dd3287d3f3ba5c35470af0f7b22"),
        E1_3_T(R.drawable.e1_03_t, MD5Util.MD5("e1_03_t"), "169fe75b61dfa19ef2423f7c9b6aed04"),
        S2_1_H(R.drawable.s2_01_h, MD5Util.MD5("s2_01_h"), "9e4855571346675a58f00bdfbdaad4ad"),
        S2_2_H(R.drawable.s2_02_h, MD5Util.MD5("s2_02_h"), "f3cd5e017b3a1f8fe462fe3d7e5966f4"),
        S2_3_H(R.drawable.s2_03_h, MD5Util.MD5("s2_03_h"), "040edc92701a32571a60aea1870fb0bf"),
        S2_4_H(R.drawable.s2_04_h, MD5Util.MD5("s2_04_h"), "4e3a98ec94a6944fda12dbcd32fd21e3"),
        S2_5_H(R.drawable.s2_05_h, MD5Util.MD5("s2_05_h"), "2ee11666f15a747ce98f3223d56a903e"),
        S2_6_H(R.drawable.s2_06_h, MD5Util.MD5("s2_06_h"), "620af0251800ee531e044b2d3edb3a1e"),
        S2_7_H(R.drawable.s2_07_h, MD5Util.MD5("s2_07_h"), "467d3724552134d17867e04bd42dcf47"),
        S2_8_H(R.drawable.s2_08_h, MD5Util.MD5("s2_08_h"), "6f964a57ce839b54674465f567614733"),
        S2_1_T(R.drawable.s2_01_t, MD5Util.MD5("s2_01_t"), "be2ca627b3df95b6c142d0055a38fb82"),
        S2_2_T(R.drawable.s2_02_t, MD5Util.MD5("s2_02_t"), "aec0dc41e6ccd37cb3da7a725af9051d"),
        S2_3_T(R.drawable.s2_03_t, MD5Util.MD5("s2_03_t"), "f7384c69f8266fdff7106fc48016206e"),
        S2_4_T(R.drawable.s2_04_t, MD5Util.MD5("s2_04_t"), "6e1976b209a8139ed058fdae20eb2ef4"),
        S2_5_T(R.drawable.s2_05_t, MD5Util.MD5("s2_05_t"), "fb36c705a0e9982534c8503174524de5"),
        S2_6_T(R.drawable.s2_06_t, MD5Util.MD5("s2_06_t"), "873d98a030b5c16223c9903f8eeb1d45"),
        S2_7_T(R.drawable.s2_07_t, MD5Util.MD5("s2_07_t"), "d9e1ac6a6305044d7ab3ba27abca7a3a"),
        S2_8_T(R.drawable.s2_08_t, MD5Util.MD5("s2_08_t"), "8cf2bf76d335d2414a22ffd6e45e3102"),
        E2_1_H(R.drawable.e2_01_h, MD5Util.MD5("e2_01_h"), "c911bdf7ed44bc90d4f1a08540954f03"),
        E2_2_H(R.drawable.e2_02_h, MD5Util.MD5("e2_02_h"), "f2f30f43e2b966b6ac0e51097efc7062"),
        E2_3_H(R.drawable.e2_03_h, MD5Util.MD5("e2_03_h"), "8953efd83b622c6e6fe3ca75a6e846ba"),
        E2_1_T(R.drawable.e2_01_t, MD5Util.MD5("e2_01_t"), "b50144355413c8f90227c009ccf4f4fb"),
        E2_2_T(R.drawable.e2_02_t, MD5Util.MD5("e2_02_t"), "197a7ea63e117f81bf6139fd2dcb98de"),
        E2_3_T(R.drawable.e2_03_t, MD5Util.MD5("e2_03_t"), "98d173387b0eed1469429c8cec057d8f"),
        S3_1_H(R.drawable.s3_01_h, MD5Util.MD5("s3_01_h"), "d362346ac3b9729deccda3e1bdf54d02"),
        S3_2_H(R.drawable.s3_02_h, MD5Util.MD5("s3_02_h"), "4e47396a0ff818a195d4b2b73a12c935"),
        S3_3_H(R.drawable.s3_03_h, MD5Util.MD5("s3_03_h"), "bc723f9ae9ae419b5703094e68ad82bb"),
        S3_4_H(R.drawable.s3_04_h, MD5Util.MD5("s3_04_h"), "c0bdd38d9fb11638b5202aef8c62015f"),
        S3_1_T(R.drawable.s3_01_t, MD5Util.MD5("s3_01_t"), "55c6911f31985e9cd58de62612b99aeb"),
        S3_2_T(R.drawable.s3_02_t, MD5Util.MD5("s3_02_t"), "a1b50cf8dfdfa7d8d94f1e9297a25a45"),
        S3_3_T(R.drawable.s3_03_t, MD5Util.MD5("s3_03_t"), "14ad5c0e2e0935a6fba35c3ccc238198"),
        S3_4_T(R.drawable.s3_04_t, MD5Util.MD5("s3_04_t"), "f0700acfaf7f48d300e298fa5eea60dd"),
        S4_1_H(R.drawable.s4_01_h, MD5Util.MD5("s4_01_h"), "ab4f2ab7ab45b82d3f8d4ed0a8dd2bba"),
        S4_2_H(R.drawable.s4_02_h, MD5Util.MD5("s4_02_h"), "80b1ac05ae43d5d77420554752cfbafd"),
        S4_3_H(R.drawable.s4_03_h, MD5Util.MD5("s4_03_h"), "f336f13302f19cc10b98679b88e6d58a"),
        S4_4_H(R.drawable.s4_04_h, MD5Util.MD5("s4_04_h"), "3acee3cd34cdf445dbff187a95333e8f"),
        S4_5_H(R.drawable.s4_05_h, MD5Util.MD5("s4_05_h"), "dd5112484dca177c98854673869166f7"),
        S4_6_H(R.drawable.s4_06_h, MD5Util.MD5("s4_06_h"), "5367979994b1c11055c704fa088c3878"),
        S4_1_T(R.drawable.s4_01_t, MD5Util.MD5("s4_01_t"), "9d6cc354fbe53181b386aa706c45a204"),
        S4_2_T(R.drawable.s4_02_t, MD5Util.MD5("s4_02_t"), "985a1eecf661df120aa28370523843f1"),
        S4_3_T(R.drawable.s4_03_t, MD5Util.MD5("s4_03_t"), "eac74193f92f8b4ccac6e1903a30c864"),
        S4_4_T(R.drawable.s4_04_t, MD5Util.MD5("s4_04_t"), "dfd4326bd8e85ee035017141df6377b4"),
        S4_5_T(R.drawable.s4_05_t, MD5Util.MD5("s4_05_t"), "c01227495a95d3f02d77c791627d2fec"),
        S4_6_T(R.drawable.s4_06_t, MD5Util.MD5("s4_06_t"), "f5d83143eb4054fd4761dba2ab02c1a8"),
        S5_1_H(R.drawable.s5_01_h, MD5Util.MD5("s5_01_h"), "ab66a7f80b9dcb3409b7dd8523c750c7"),
        S5_2_H(R.drawable.s5_02_h, MD5Util.MD5("s5_02_h"), "517b48cb19cd61cbb05aa90cb7371a62"),
        S5_3_H(R.drawable.s5_03_h, MD5Util.MD5("s5_03_h"), "07e3f88ada09a84289d5b3597fb3ec0a"),
        S5_4_H(R.drawable.s5_04_h, MD5Util.MD5("s5_04_h"), "fe87cfef0938207f8d63a8e1042de921"),
        S5_5_H(R.drawable.s5_05_h, MD5Util.MD5("s5_05_h"), "d8683030d7ea3e1174a8ab78bf8004e9"),
        S5_6_H(R.drawable.s5_06_h, MD5Util.MD5("s5_06_h"), "b30ac5a5ceb2e585bec1d7cbb5c105f2"),
        S5_1_T(R.drawable.s5_01_t, MD5Util.MD5("s5_01_t"), "08a468e922a6dd907e3ce4926cc75a5d"),
        S5_2_T(R.drawable.s5_02_t, MD5Util.MD5("s5_02_t"), "85e7293577d0968c4f0f4b745e9cf464"),
        S5_3_T(R.drawable.s5_03_t, MD5Util.MD5("s5_03_t"), "1e631efaf885d7d5dfbbfa56c51d9c2a"),
        S5_4_T(R.drawable.s5_04_t, MD5Util.MD5("s5_04_t"), "788489fdc6d97d83a059b29e3578dba2"),
        S5_5_T(R.drawable.s5_05_t, MD5Util.MD5("s5_05_t"), "71ee4b7fa0f3f86931e92ecf8c9f4278"),
        S5_6_T(R.drawable.s5_06_t, MD5Util.MD5("s5_06_t"), "ce53d3a84590383991e517891687ca71"),

        COVER_S1(R.drawable.cover_s1, MD5Util.MD5("cover_s1"), "0a1d5cdc8a1155c9624439557e1cc6b4"),
        COVER_E1(R.drawable.cover_e1, MD5Util.MD5("cover_e1"), "6af15e09c99b6151eb489f8b746f12bf"),
        COVER_S2(R.drawable.cover_s2, MD5Util.MD5("cover_s2"), "367154328db1ddf063a56240b25982c7"),
        COVER_E2(R.drawable.cover_e2, MD5Util.MD5("cover_e2"), "478d4853488eda0659573ee790bde052"),
        COVER_S3(R.drawable.cover_s3, MD5Util.MD5("cover_s3"), "db5ed7e5caee2ef1fed538a43d01b75d"),
        COVER_S4(R.drawable.cover_s4, MD5Util.MD5("cover_s4"), "6a586b45b1209096294822da3d11fb61"),
        COVER_S5(R.drawable.cover_s5, MD5Util.MD5("cover_s5"), "0a7e777450fa109c00a95b516be7d018"),

        WATERMARK(R.drawable.watermark, MD5Util.MD5("watermark"), "b3dabe329b56cf841d481b22bd7b6267"),
        AVATAR_DEFAULT(R.drawable.chat_left_avatar, MD5Util.MD5("chat_left_avatar"), "371e17981a6a0f3c496834d920b18cea"),
        AVATAR_NORMAL(R.drawable.avatar_n, MD5Util.MD5("avatar_n"), "c68ca3f74442c2bcb161ee1a2bc1f643"),
        AVATAR_HIGHT(R.drawable.avatar_h, MD5Util.MD5("avatar_h"), "5b75e21e57ed2349613cd41661767440"),

        ICON_DIC_E1(R.drawable.ic_ds_e1, MD5Util.MD5("ic_ds_e1"), "187f063ac54336b5de74b7e9552e32c4"),
        ICON_DIC_E2(R.drawable.ic_ds_e2, MD5Util.MD5("ic_ds_e2"), "049a526e98b5be2fba6ff2b0d543443e"),
        ICON_DIC_S1(R.drawable.ic_ds_s1, MD5Util.MD5("ic_ds_s1"), "5ed2144ea48160a2d51a631af7e0b083"),
        ICON_DIC_S2(R.drawable.ic_ds_s2, MD5Util.MD5("ic_ds_s2"), "9aaff3316015ed858bccf4cb14a19021"),
        ICON_DIC_S3(R.drawable.ic_ds_s3, MD5Util.MD5("ic_ds_s3"), "50aa7f4a173a9557f075036348f455f9"),
        ICON_DIC_S4(R.drawable.ic_ds_s4, MD5Util.MD5("ic_ds_s4"), "3030f2780e983cfdc92ad123c0656022"),
        ICON_DIC_S5(R.drawable.ic_ds_s5, MD5Util.MD5("ic_ds_s5"), "ffb0afe08c424557f1fd9e55139c7cb9"),
        ICON_FEED_E1_1(R.drawable.feed_e1_1, MD5Util.MD5("feed_e1_1"), "c8b5a5e3cfe949c800e33d8c4be17108"),
        ICON_FEED_E1_2(R.drawable.feed_e1_2, MD5Util.MD5("feed_e1_2"), "51adf8faf5860c0b510e06a06903a547"),
        ICON_FEED_E2_1(R.drawable.feed_e2_1, MD5Util.MD5("feed_e2_1"), "d95e448f66912ff9800300fe5c1541cd"),
        ICON_FEED_E2_2(R.drawable.feed_e2_2, MD5Util.MD5("feed_e2_2"), "79efe9c49e09830da32a0fe829f7721a"),
        ICON_FEED_S1_1(R.drawable.feed_s1_1, MD5Util.MD5("feed_s1_1"), "446fb4b6bba58b59ce9324af2efd1200"),
        ICON_FEED_S1_2(R.drawable.feed_s1_2, MD5Util.MD5("feed_s1_2"), "6f65cedc9d7bc3db4ef01094c317cf56"),
        ICON_FEED_S2_1(R.drawable.feed_s2_1, MD5Util.MD5("feed_s2_1"), "ed0b2b39d64add46b17148774b6f44dc"),
        ICON_FEED_S2_2(R.drawable.feed_s2_2, MD5Util.MD5("feed_s2_2"), "2008d3cfefe5dd230782d7752ba93cb0"),
        ICON_FEED_S3_1(R.drawable.feed_s3_1, MD5Util.MD5("feed_s3_1"), "ca67724d5f8466041fe1eb39981dd08a"),
        ICON_FEED_S3_2(R.drawable.feed_s3_2, MD5Util.MD5("feed_s3_2"), "50c15d514cde2a0ec86dd4acd461d24c"),
        ICON_FEED_S4_1(R.drawable.feed_s4_1, MD5Util.MD5("feed_s4_1"), "a78eb0904500f3ade8ccd1a1c6c15283"),
        ICON_FEED_S4_2(R.drawable.feed_s4_2, MD5Util.MD5("feed_s4_2"), "ffe71528d3d7313d22635f54bf8efe87"),
        ICON_FEED_S5_1(R.drawable.feed_s5_1, MD5Util.MD5("feed_s5_1"), "b281a7de457a9395c18734e07659aede"),
        ICON_FEED_S5_2(R.drawable.feed_s5_2, MD5Util.MD5("feed_s5_2"), "b6abee0b0c448e5a0b25d8288289079f")
        ;

        final int resId;
        /**
         * Read only by clearCache; decompressAll derives the file name from the resource itself.
         */
        final String hashedName;
        final String expectedMd5;

        PictureInfo(int resId, String hashedName, String expectedMd5) {
            this.resId = resId;
            this.hashedName = hashedName;
            this.expectedMd5 = expectedMd5;
        }
    }

    /*
     *  工具方法
     */

    /**
     * 根据resid获取图片名称
     */
    public static String getResourceName(Context context, int resid) {
        // Returns the bare entry name, without type or package; for example, R.drawable.s1_01_h
        // gives s1_01_h. An unknown ID makes Resources throw NotFoundException.
        return context.getResources().getResourceEntryName(resid);
    }

    /**
     * 获取当前已存在在本地图片绝对路径，不存在返回的是资源ID字符串
     */
    public static String getCachedPath(Context context, int resId) {
        // Uses the same naming rule as decompressAll, so the path matches the file that
        // decompressImages wrote.
        String hashedName = MD5Util.MD5(context.getResources().getResourceEntryName(resId));
        File file = new File(EXmsgApp.getInstance().getUnpicsPath() + hashedName);
        if (file.exists()) {
            return file.getAbsolutePath();
        }else {
            // The fallback is the decimal resource ID rather than a path, so callers must tell the
            // two return forms apart.
            return String.valueOf(resId);
        }
    }

    public static File getCachedFile(Context context, int resId) {
        // A non-positive resId skips the resource lookup, so the returned File points at the
        // directory path itself.
        String hashedName = (resId > 0) ? MD5Util.MD5(context.getResources().getResourceEntryName(resId)) : "";
        return new File(EXmsgApp.getInstance().getUnpicsPath() + hashedName);
    }

    /**
     * 根据图片名称和后缀获取drawable资源ID，名称中的"-"转为"_"
     *
     * @return 资源ID，找不到时为0
     */
    public static int getResourceId(String photoName, String suffix) {
        // A null or empty name yields 0, the same value getIdentifier gives for no match.
        if (TextUtils.isEmpty(photoName)){
            return 0;
        }
        // The name is first normalised by GameManager.cleanPhotoName, and the rest of the method
        // needs its result to be non-null.
        photoName = GameManager.INSTANCE.cleanPhotoName(photoName);
        // A hyphenated name must have exactly two parts; for example, "S1-01" becomes "s1_01",
        // while "a-b-c" or "S1-" returns 0.
        if (photoName.contains("-")) {
            String[] split = photoName.split("-");
            if (split.length != 2) {
                return 0;
            }
            photoName = split[0].toLowerCase() + "_" + split[1].toLowerCase();
        } else {
            photoName = photoName.toLowerCase();
        }

        // The suffix is appended without lowercasing; for example, s1_01 plus _h gives s1_01_h.
        if (StringUtil.noEmpty(suffix)) {
            photoName += suffix;
        }
        // getIdentifier returns 0 when no drawable of that name exists in the app's package.
        return EXmsgApp.getInstance().getResources().getIdentifier(photoName, "drawable", EXmsgApp.getInstance().getApplicationInfo().packageName);
    }

    /**
     * 验证文件是否匹配  以及文件是否存在
     */
    private static boolean checkFileMd5(String filePath, ImageTaskInfo info) {
        boolean isMatchMD5 = false;
        if (info != null) {
            File file = new File(filePath);
            // A missing file or an empty fileName leaves the result false.
            if (file.exists() && StringUtil.noEmpty(info.fileName)) {

                String fileMD5 = MD5Util.getFileMD5(file);

                // TextUtils.equals is null-safe: a null digest never matches a non-null expected
                // value.
                isMatchMD5 = TextUtils.equals(fileMD5, info.expectedMd5);

                Logger.getInstance().info("checkFileMD5", "resourceName  >>>  " + info.resourceName + "   fileMD5  >>  " + fileMD5 + "   mapMD5  >>  " + info.expectedMd5);
            }
        }
        return isMatchMD5;
    }

    /**
     * Deletes only the files named by each PictureInfo's hashedName, leaving any other files in
     * the directory alone. Nothing happens if the directory is absent.
     */
    public static void clearCache() {
        File file1 = new File(EXmsgApp.getInstance().getUnpicsPath());
        if (file1.exists()) {
            for (PictureInfo info : PictureInfo.values()) {
                String s = info.hashedName;
                File file = new File(EXmsgApp.getInstance().getUnpicsPath() + s);
                if (file.exists()) {
                    FileUtil.safelyDelete(file);
                }
            }
        }
    }
}
