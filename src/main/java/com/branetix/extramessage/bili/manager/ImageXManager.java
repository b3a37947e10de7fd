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
        if (info != null) {
            InputStream inputStream = context.getResources().openRawResource(info.resId);
            if (inputStream != null) {
                try {
                    FileOutputStream outputStream;
                    ByteArrayOutputStream byteArrayOutputStream;

                    String filePath = EXmsgApp.getInstance().getUnpicsPath() + info.fileName;
                    outputStream = new FileOutputStream(filePath);
                    byteArrayOutputStream = new ByteArrayOutputStream();

                    byte[] arrayOfByte = new byte[2048];
                    int i;
                    // read returns -1 at end of stream. The whole resource is buffered because
                    // decryptImage takes the complete byte array.
                    while ((i = inputStream.read(arrayOfByte)) > -1) {
                        byteArrayOutputStream.write(arrayOfByte, 0, i);
                    }

                    // checkFileMd5 hashes the written file, so each expectedMd5 must be the digest
                    // of the decrypted bytes, not of the raw resource.
                    byte[] decryptData = ExtraMessageNativeManager.INSTANCE.decryptImage(byteArrayOutputStream.toByteArray());

                    outputStream.write(decryptData, 0, decryptData.length);
                    outputStream.flush();

                    // The output is closed before the MD5 check so the digest covers every written
                    // byte.
                    outputStream.close();
                    byteArrayOutputStream.close();
                    inputStream.close();

                    // 检验MD5
                    boolean matchMD5 = checkFileMd5(filePath, info);
                    if (matchMD5) {
                        if (callback != null && !hideCallback) {
                            // Percentage of images finished, not bytes. For example, image 3 of 12
                            // gives 3/12*100 = 25. The int cast truncates, so 1 of 3 gives 33.
                            callback.onProgress(info.index, info.total, (int) (info.index * 1.0f / info.total * 1.0f * 100));
                        }
                    }

                    // false makes decompressImages retry, up to three attempts in all.
                    return matchMD5;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        // Reached when info or the raw stream is null, or when an IOException occurs.
        return false;
    }

    /**
     * 解压所有图片
     *
     * @param callback 图片解压进度回调
     */
    public static void decompressAll(Context context, @Nullable final DecompressCallback callback) {
        List<ImageTaskInfo> imageTaskInfos = new LinkedList<>();
        for (PictureInfo info : PictureInfo.values()) {
            String resourceName = getResourceName(context, info.resId);
            // The cached file is named by the MD5 of the drawable entry name. getCachedPath,
            // getCachedFile and PictureInfo.hashedName use the same rule, so changing it here
            // breaks lookups and clearCache.
            String fileName = MD5Util.MD5(resourceName);
            // Enum declaration order sets the processing order, so the last constant decides when
            // onComplete is sent.
            imageTaskInfos.add(new ImageTaskInfo(info.resId, resourceName, fileName, info.expectedMd5));
        }
        decompressImages(context, imageTaskInfos, callback);
    }

    /**
     * Callbacks are invoked from inside the Runnable given to TaskExecutor, not directly by this
     * method. Each task's index and total are overwritten by the loop.
     */
    public static void decompressImages(final Context context,final List<ImageTaskInfo> infoList, @Nullable final DecompressCallback callback) {
        // With an empty list this is the only onComplete, because the loop below runs zero times.
        if (ToolUtil.isListEmpty(infoList)) {
            if (callback != null) {
                callback.onComplete();
            }
        }

        final int totalPicCount = infoList.size();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < totalPicCount; i++) {
                    ImageTaskInfo task = infoList.get(i);
                    task.index = i + 1;
                    task.total = totalPicCount;

                    // Only existence is checked here. A file already present counts as done, gets
                    // no MD5 check and reports progress 100.
                    if (!new File(EXmsgApp.getInstance().getUnpicsPath() + task.fileName).exists()) {
                        Logger.getInstance().verbose("ImageXManager", "----------------------------------图片解压开始( " + task.resourceName + " )----------------------------------");
                        boolean ok = true;
                        // At most three attempts. The retry count in the error log is 0-based.
                        for (int j = 0; j < 3; j++) {
                            // ok starts true, so only the first attempt for an image can report
                            // onProgress; attempts after a failure pass hideCallback true and stay
                            // silent.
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
                        // This fires once per image, after all three attempts fail. The loop then
                        // goes on to the next image, so an onFailure can be followed by later
                        // progress and onComplete.
                        if (!ok && callback != null) {
                            // 3次重试后还不成功 失败回调
                            callback.onFailure();
                        }
                    }
                    else {
                        if (callback != null){
                            // Images already on disk report 100 instead of a proportional value.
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
        void onProgress(int index, int total, int progress);

        void onFailure();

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
        final String expectedMd5;

        /**
         * Set by decompressImages before each task runs. index is 1-based.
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
     * hashedName must equal the MD5 of the entry name of resId, because clearCache deletes by
     * hashedName while decompressAll names files from the resource entry name. expectedMd5 is the
     * digest of the decrypted output.
     */
    private enum PictureInfo {
        S1_1_H(R.drawable.s1_01_h, MD5Util.MD5("s1_01_h"), "5658cf0bf3f2d2b9275942cb62ff021d"),
        S1_2_H(R.drawable.s1_02_h, MD5Util.MD5("s1_02_h"), "63ff455afb5f9d49f9063078570c5157"),
        S1_3_H(R.drawable.s1_03_h, MD5Util.MD5("s1_03_h"), "bf57534d1fd69e02074aaa91bd54fd07"),
        S1_4_H(R.drawable.s1_04_h, MD5Util.MD5("s1_04_h"), "7ebd4654dfc002619e15676286fdab54"),
        S1_5_H(R.drawable.s1_05_h, MD5Util.MD5("s1_05_h"), "abe7c50e2be5cc810154edcc2d6c9f8e"),
        S1_1_T(R.drawable.s1_01_t, MD5Util.MD5("s1_01_t"), "e4bb581fd4d3dab8da50541f3be5c42b"),
        S1_2_T(R.drawable.s1_02_t, MD5Util.MD5("s1_02_t"), "9e43b7a8b967da93aad920397cbb976c"),
        S1_3_T(R.drawable.s1_03_t, MD5Util.MD5("s1_03_t"), "9ad499d3eef5e624f5e7ab34537ec820"),
        S1_4_T(R.drawable.s1_04_t, MD5Util.MD5("s1_04_t"), "acd5575894548d68085154ef1ad71f52"),
        S1_5_T(R.drawable.s1_05_t, MD5Util.MD5("s1_05_t"), "287dbecca79b27c8ef2cd17128351323"),
        E1_1_H(R.drawable.e1_01_h, MD5Util.MD5("e1_01_h"), "57c0a8c96350607f3d5e0553098f037e"),
        E1_2_H(R.drawable.e1_02_h, MD5Util.MD5("e1_02_h"), "c1ac20273533c4f5190a0a758cb7c418"),
        E1_3_H(R.drawable.e1_03_h, MD5Util.MD5("e1_03_h"), "bc3e41c309ea37ecf282b7d5d4525fa0"),
        E1_1_T(R.drawable.e1_01_t, MD5Util.MD5("e1_01_t"), "673c9266c2da83ccae69d0686a9832ad"),
        E1_2_T(R.drawable.e1_02_t, MD5Util.MD5("e1_02_t"), "f2d1d7409ecca365fc5b7f6202293e88"),
        E1_3_T(R.drawable.e1_03_t, MD5Util.MD5("e1_03_t"), "db0c0e36ad22c88680704ba0efcb5cd0"),
        S2_1_H(R.drawable.s2_01_h, MD5Util.MD5("s2_01_h"), "0b5751d4705362ae13c45e0b8f1aacc2"),
        S2_2_H(R.drawable.s2_02_h, MD5Util.MD5("s2_02_h"), "a902754af4e6939cf9ea14e88b01b271"),
        S2_3_H(R.drawable.s2_03_h, MD5Util.MD5("s2_03_h"), "ee2787631bb526826678b6f1d332a9d7"),
        S2_4_H(R.drawable.s2_04_h, MD5Util.MD5("s2_04_h"), "bf637aae8743eae4bb1e9a5c2a2218b3"),
        S2_5_H(R.drawable.s2_05_h, MD5Util.MD5("s2_05_h"), "df9ef5ed28eaa5b4ead07b62719696d5"),
        S2_6_H(R.drawable.s2_06_h, MD5Util.MD5("s2_06_h"), "69ef8e7d4566f7382de5df382ec88568"),
        S2_7_H(R.drawable.s2_07_h, MD5Util.MD5("s2_07_h"), "137962a9b0a9104e6d9c1df171defd9d"),
        S2_8_H(R.drawable.s2_08_h, MD5Util.MD5("s2_08_h"), "4e58513248272fd6c3e8b8c5ecb53b13"),
        S2_1_T(R.drawable.s2_01_t, MD5Util.MD5("s2_01_t"), "106130736b4d11fd7b2ef7705fcff765"),
        S2_2_T(R.drawable.s2_02_t, MD5Util.MD5("s2_02_t"), "7d531cb99d744aaae4778f0b2fae4fc3"),
        S2_3_T(R.drawable.s2_03_t, MD5Util.MD5("s2_03_t"), "2a8ebc6774129f408642ab295387f5c0"),
        S2_4_T(R.drawable.s2_04_t, MD5Util.MD5("s2_04_t"), "3ac7683f9b742d8542e4e17006e211d6"),
        S2_5_T(R.drawable.s2_05_t, MD5Util.MD5("s2_05_t"), "1e6fa5c032f5c9058e33f90352ba7bdd"),
        S2_6_T(R.drawable.s2_06_t, MD5Util.MD5("s2_06_t"), "cfa10b6a0c7d49f48d6cb2332f8e4804"),
        S2_7_T(R.drawable.s2_07_t, MD5Util.MD5("s2_07_t"), "c815a312acc3559f39de9fef33f71e26"),
        S2_8_T(R.drawable.s2_08_t, MD5Util.MD5("s2_08_t"), "eb168c4ae895303f3eaf14db1208c4c9"),
        E2_1_H(R.drawable.e2_01_h, MD5Util.MD5("e2_01_h"), "b7c794184fb1bcc4c71326813042eb67"),
        E2_2_H(R.drawable.e2_02_h, MD5Util.MD5("e2_02_h"), "e22def361ec369b718f6a38c4eb67eb0"),
        E2_3_H(R.drawable.e2_03_h, MD5Util.MD5("e2_03_h"), "b1e52c3cd9dba17e5aa4cc97f89b21ec"),
        E2_1_T(R.drawable.e2_01_t, MD5Util.MD5("e2_01_t"), "30e41d2204ba1676dff9861c095ceb2b"),
        E2_2_T(R.drawable.e2_02_t, MD5Util.MD5("e2_02_t"), "7fd33714b4a174b2797c85c7bebe9b2b"),
        E2_3_T(R.drawable.e2_03_t, MD5Util.MD5("e2_03_t"), "5aa1f3346753222e65467c68eaa0bd72"),
        S3_1_H(R.drawable.s3_01_h, MD5Util.MD5("s3_01_h"), "6f6ea2130303243c03a6aac3bb4604ca"),
        S3_2_H(R.drawable.s3_02_h, MD5Util.MD5("s3_02_h"), "4ef24c2bfafeb5e991c50f7575021fb2"),
        S3_3_H(R.drawable.s3_03_h, MD5Util.MD5("s3_03_h"), "54976abe173b2f091252f2f519313c5b"),
        S3_4_H(R.drawable.s3_04_h, MD5Util.MD5("s3_04_h"), "e345cb12ffb8a918958bff95dcf8b877"),
        S3_1_T(R.drawable.s3_01_t, MD5Util.MD5("s3_01_t"), "a67f9f0b9fd0b9c46c1d8915b78274ce"),
        S3_2_T(R.drawable.s3_02_t, MD5Util.MD5("s3_02_t"), "1c19cdfcdc17d7f64049b927e59927a4"),
        S3_3_T(R.drawable.s3_03_t, MD5Util.MD5("s3_03_t"), "0e784755d19bdac9a893b77cda6d8fb8"),
        S3_4_T(R.drawable.s3_04_t, MD5Util.MD5("s3_04_t"), "125e060db71a0897e502d601d8b88d53"),
        S4_1_H(R.drawable.s4_01_h, MD5Util.MD5("s4_01_h"), "f072d79a61f0a0c422b3f7b128662b78"),
        S4_2_H(R.drawable.s4_02_h, MD5Util.MD5("s4_02_h"), "d859670ff73d922fbdccaf48433ee312"),
        S4_3_H(R.drawable.s4_03_h, MD5Util.MD5("s4_03_h"), "1125ecd07e4f459c0742bfd2d12a919f"),
        S4_4_H(R.drawable.s4_04_h, MD5Util.MD5("s4_04_h"), "d4a352002f56c7a8480335b887b0c28b"),
        S4_5_H(R.drawable.s4_05_h, MD5Util.MD5("s4_05_h"), "243d99dfba4ddb10a6c4bc6fc496cd60"),
        S4_6_H(R.drawable.s4_06_h, MD5Util.MD5("s4_06_h"), "d4654d958f478ddf09fde53e62170b50"),
        S4_1_T(R.drawable.s4_01_t, MD5Util.MD5("s4_01_t"), "73c0f2112b520d03f2e0ceebfa75a8b6"),
        S4_2_T(R.drawable.s4_02_t, MD5Util.MD5("s4_02_t"), "c589fd029aac8d44621f4367b76e62be"),
        S4_3_T(R.drawable.s4_03_t, MD5Util.MD5("s4_03_t"), "34ad83601c7689f4a514d9c479572585"),
        S4_4_T(R.drawable.s4_04_t, MD5Util.MD5("s4_04_t"), "0307f39810067649993594d032817343"),
        S4_5_T(R.drawable.s4_05_t, MD5Util.MD5("s4_05_t"), "dc7dbce4f9d154d79502325dd7cc149c"),
        S4_6_T(R.drawable.s4_06_t, MD5Util.MD5("s4_06_t"), "47d39f6fda3219c91c78c166d7c95f30"),
        S5_1_H(R.drawable.s5_01_h, MD5Util.MD5("s5_01_h"), "6d4b6fb8d570e1695440fac5dc1578cf"),
        S5_2_H(R.drawable.s5_02_h, MD5Util.MD5("s5_02_h"), "4527577a3fb1b479bd501f3d0d222a1e"),
        S5_3_H(R.drawable.s5_03_h, MD5Util.MD5("s5_03_h"), "8421b57867a6d16303889300fe7c20d8"),
        S5_4_H(R.drawable.s5_04_h, MD5Util.MD5("s5_04_h"), "f1f67bc3fe0647b354759748b1e4b3d8"),
        S5_5_H(R.drawable.s5_05_h, MD5Util.MD5("s5_05_h"), "abd7e7df5a1ce6313eec443acc622222"),
        S5_6_H(R.drawable.s5_06_h, MD5Util.MD5("s5_06_h"), "f4fa003f9fd3dbc34071ca0024575bd5"),
        S5_1_T(R.drawable.s5_01_t, MD5Util.MD5("s5_01_t"), "66a3a53c177013495634ac4c78f5575c"),
        S5_2_T(R.drawable.s5_02_t, MD5Util.MD5("s5_02_t"), "e9808dfd656fc76422f0894857d638de"),
        S5_3_T(R.drawable.s5_03_t, MD5Util.MD5("s5_03_t"), "54220ec6bda2a56c812dea8d115b2709"),
        S5_4_T(R.drawable.s5_04_t, MD5Util.MD5("s5_04_t"), "e1fa038add0265dd7090d4c3b44a8c3b"),
        S5_5_T(R.drawable.s5_05_t, MD5Util.MD5("s5_05_t"), "b9fd252b0f23aa0f424eef2ff0a5e6ec"),
        S5_6_T(R.drawable.s5_06_t, MD5Util.MD5("s5_06_t"), "98659c38e48657c66d2ef830933ac9df"),

        COVER_S1(R.drawable.cover_s1, MD5Util.MD5("cover_s1"), "427608fcb6d4f478da181092201b7c3a"),
        COVER_E1(R.drawable.cover_e1, MD5Util.MD5("cover_e1"), "4c767dcb3d67c74c27cbf9558ae22ad3"),
        COVER_S2(R.drawable.cover_s2, MD5Util.MD5("cover_s2"), "76dec8f8b242f489643405aabf1dffbf"),
        COVER_E2(R.drawable.cover_e2, MD5Util.MD5("cover_e2"), "392ff0d046785967277cf976715e17de"),
        COVER_S3(R.drawable.cover_s3, MD5Util.MD5("cover_s3"), "232ea58582b7c59d4dfef2932bd27684"),
        COVER_S4(R.drawable.cover_s4, MD5Util.MD5("cover_s4"), "c0e1463b9d6bc09915c988caeeb2e40c"),
        COVER_S5(R.drawable.cover_s5, MD5Util.MD5("cover_s5"), "a31d702ebf802571faf4f90f7e0c3590"),

        WATERMARK(R.drawable.watermark, MD5Util.MD5("watermark"), "3606b66ee06d0a6741ee5e03732da65f"),
        AVATAR_DEFAULT(R.drawable.chat_left_avatar, MD5Util.MD5("chat_left_avatar"), "6e680e0401f70a651d1e08f7166652bb"),
        AVATAR_NORMAL(R.drawable.avatar_n, MD5Util.MD5("avatar_n"), "d425dc839531f8eed190c0664f2f2e5c"),
        AVATAR_HIGHT(R.drawable.avatar_h, MD5Util.MD5("avatar_h"), "2a5fca349c5ab9ea435ff3e5e4c72b43"),

        ICON_DIC_E1(R.drawable.ic_ds_e1, MD5Util.MD5("ic_ds_e1"), "d72274fc0cad24585c770cf6bc2fe0bf"),
        ICON_DIC_E2(R.drawable.ic_ds_e2, MD5Util.MD5("ic_ds_e2"), "acf5476cc15df76b7bf90bce93d6f725"),
        ICON_DIC_S1(R.drawable.ic_ds_s1, MD5Util.MD5("ic_ds_s1"), "676d0e4fb742584465cbe380f918e410"),
        ICON_DIC_S2(R.drawable.ic_ds_s2, MD5Util.MD5("ic_ds_s2"), "f9e306f83f2ee0de6c4b68db0ce982ca"),
        ICON_DIC_S3(R.drawable.ic_ds_s3, MD5Util.MD5("ic_ds_s3"), "556144e8507d261c4df736384a5c6d18"),
        ICON_DIC_S4(R.drawable.ic_ds_s4, MD5Util.MD5("ic_ds_s4"), "b01b7586f592a460200dbe4296a49802"),
        ICON_DIC_S5(R.drawable.ic_ds_s5, MD5Util.MD5("ic_ds_s5"), "21898fed79218f154e0d6ab9f78a71c7"),
        ICON_FEED_E1_1(R.drawable.feed_e1_1, MD5Util.MD5("feed_e1_1"), "008720c7b94e90c9a0097ce711037953"),
        ICON_FEED_E1_2(R.drawable.feed_e1_2, MD5Util.MD5("feed_e1_2"), "180d0589c042d466f1443c3927a3a44c"),
        ICON_FEED_E2_1(R.drawable.feed_e2_1, MD5Util.MD5("feed_e2_1"), "426270d943f05a7778561dca389fdd51"),
        ICON_FEED_E2_2(R.drawable.feed_e2_2, MD5Util.MD5("feed_e2_2"), "acc2bdd7f4cd1d010dccffd5b612b693"),
        ICON_FEED_S1_1(R.drawable.feed_s1_1, MD5Util.MD5("feed_s1_1"), "0663277f3d291bed2a62ab6526fb375b"),
        ICON_FEED_S1_2(R.drawable.feed_s1_2, MD5Util.MD5("feed_s1_2"), "8f651f054050f40053536213839a18a8"),
        ICON_FEED_S2_1(R.drawable.feed_s2_1, MD5Util.MD5("feed_s2_1"), "d7ac48ee3d463fdfe34335e4358ec946"),
        ICON_FEED_S2_2(R.drawable.feed_s2_2, MD5Util.MD5("feed_s2_2"), "5f8109a227c3a7efa273cda95787c165"),
        ICON_FEED_S3_1(R.drawable.feed_s3_1, MD5Util.MD5("feed_s3_1"), "b7edd8b36053df6b95767861b12a54f1"),
        ICON_FEED_S3_2(R.drawable.feed_s3_2, MD5Util.MD5("feed_s3_2"), "81e8e4fb4d7595903bc6d6dd4465e79a"),
        ICON_FEED_S4_1(R.drawable.feed_s4_1, MD5Util.MD5("feed_s4_1"), "e78b95a30d029b6fd2bef9dc338d7abf"),
        ICON_FEED_S4_2(R.drawable.feed_s4_2, MD5Util.MD5("feed_s4_2"), "7c54c11d51e4808b614b94675b25d83c"),
        ICON_FEED_S5_1(R.drawable.feed_s5_1, MD5Util.MD5("feed_s5_1"), "7e8e2b3d9e44de3977513e2ba4a433e2"),
        ICON_FEED_S5_2(R.drawable.feed_s5_2, MD5Util.MD5("feed_s5_2"), "7a14fc7d1e49a2d5c8c274dd3d4be86a")
        ;

        final int resId;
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
        return context.getResources().getResourceEntryName(resid);
    }

    /**
     * 获取当前已存在在本地图片绝对路径，不存在返回的是资源ID字符串
     */
    public static String getCachedPath(Context context, int resId) {
        // Returns the absolute path if the hashed file exists. Otherwise returns resId in decimal,
        // so callers must tell a path from a number.
        String hashedName = MD5Util.MD5(context.getResources().getResourceEntryName(resId));
        File file = new File(EXmsgApp.getInstance().getUnpicsPath() + hashedName);
        if (file.exists()) {
            return file.getAbsolutePath();
        }else {
            return String.valueOf(resId);
        }
    }

    public static File getCachedFile(Context context, int resId) {
        // For resId 0 or negative no entry name is looked up, so the returned File names the base
        // path alone.
        String hashedName = (resId > 0) ? MD5Util.MD5(context.getResources().getResourceEntryName(resId)) : "";
        return new File(EXmsgApp.getInstance().getUnpicsPath() + hashedName);
    }

    /**
     * 根据图片名称和后缀获取drawable资源ID，名称中的"-"转为"_"
     *
     * @return 资源ID，找不到时为0
     */
    public static int getResourceId(String photoName, String suffix) {
        // Empty or null names give 0, the same value as a failed lookup.
        if (TextUtils.isEmpty(photoName)){
            return 0;
        }
        photoName = GameManager.INSTANCE.cleanPhotoName(photoName);
        if (photoName.contains("-")) {
            String[] split = photoName.split("-");
            // Names with more than one "-" return 0. So does one with a trailing "-", because
            // String.split drops trailing empty parts, e.g. "a-" gives one part.
            if (split.length != 2) {
                return 0;
            }
            // For example, if the cleaned name is "S1-01" and suffix is "_h", the lookup is for
            // "s1_01_h".
            photoName = split[0].toLowerCase() + "_" + split[1].toLowerCase();
        } else {
            photoName = photoName.toLowerCase();
        }

        if (StringUtil.noEmpty(suffix)) {
            photoName += suffix;
        }
        // getIdentifier returns 0 when no drawable has this name.
        return EXmsgApp.getInstance().getResources().getIdentifier(photoName, "drawable", EXmsgApp.getInstance().getApplicationInfo().packageName);
    }

    /**
     * 验证文件是否匹配  以及文件是否存在
     */
    private static boolean checkFileMd5(String filePath, ImageTaskInfo info) {
        boolean isMatchMD5 = false;
        if (info != null) {
            File file = new File(filePath);
            // Returns false when the file is missing or info.fileName is empty. The comparison is
            // against info.expectedMd5.
            if (file.exists() && StringUtil.noEmpty(info.fileName)) {

                String fileMD5 = MD5Util.getFileMD5(file);

                isMatchMD5 = TextUtils.equals(fileMD5, info.expectedMd5);

                Logger.getInstance().info("checkFileMD5", "resourceName  >>>  " + info.resourceName + "   fileMD5  >>  " + fileMD5 + "   mapMD5  >>  " + info.expectedMd5);
            }
        }
        return isMatchMD5;
    }

    /**
     * Deletes only the files named by PictureInfo.hashedName. Other files under the same path are
     * left in place.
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
