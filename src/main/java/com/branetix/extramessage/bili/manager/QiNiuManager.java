/*
 * Uploads a local file to Qiniu cloud storage and reports the public URL, progress or an error
 * through UploadCallback. uploadFile rejects a call while another is in flight and obtains an
 * upload token, either from the PrefsStore cache when it has not expired or from a
 * QiniuTokenRequest; uploadToQiniu then puts the file with the UploadManager built in init. The
 * uploading, cancelled and retryCount fields carry state across these asynchronous steps, and
 * resetState clears them on success, failure, a null uri, a token failure and cancellation. A 401
 * reply clears the cached token and restarts the upload up to three times.
 */
package com.branetix.extramessage.bili.manager;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.http.UrlConverter;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.model.QiniuInfo;
import com.branetix.extramessage.bili.request.QiniuTokenRequest;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public enum  QiNiuManager {

    INSTANCE;

    private volatile boolean uploading;

    private boolean cancelled = false;

    private UploadManager uploadManager;

    private int retryCount;

    public void init() {
        // Chunks are 256 KiB, and files above 512 KiB go through chunked upload; retryMax 0 stops
        // the SDK from retrying on its own, so the 401 handling in complete is the only retry.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1 * 1024)
                .putThreshhold(512 * 1 * 1024)
                .connectTimeout(10)
                .responseTimeout(60)
                .retryMax(0)
                // With AppConfig.uploadUrl set, no zone is looked up and every upload goes there.
                .zone(AppConfig.uploadUrl == null ? null : new FixedZone(new String[]{"upload.setting"}))
                .urlConverter(new UrlConverter() {
                    @Override
                    public String convert(String url) {
                        // When uploadUrl is set, every request URL is replaced by it.
                        return AppConfig.uploadUrl == null ? url : AppConfig.uploadUrl;
                    }
                })
                .build();
        // Only the first init creates the manager; uploadFile requires init to have run.
        if(uploadManager==null)
        uploadManager = new UploadManager(config);

    }

    public void uploadFile(final Uri uri, @Nullable final UploadCallback callback) {

        // Rejects overlapping uploads without touching the running task's state.
        if (uploading) {
            Logger.getInstance().info("QiNiuManager","已经有上传任务，等待中");
            notifyFailure(callback, "last task is uploading,please wait for last task upload success");
            return;
        }

        Logger.getInstance().info("QiNiuManager","开始上传");

        if (uri == null) {
            notifyFailure(callback, "file is empty,abort upload");
            resetState();
            return;
        }

        // The token arrives synchronously from the cache or later from the network request; either
        // way the upload starts only in onToken.
        fetchToken(new TokenCallback() {
            @Override
            public void onToken(String token) {
                uploadToQiniu(uri, token, callback);
            }

            @Override
            public void onTokenFailure(String msg) {
                notifyFailure(callback, "token is null,abort upload");

                Logger.getInstance().error("QiNiuManager",msg);

                resetState();
            }
        });

    }

    private void uploadToQiniu(final Uri uri, String token, @Nullable final UploadCallback callback) {
        // The in-flight flag is set only here, after a token exists, and the cancel flag is
        // cleared for the new task.
        startUploading();
        String file = uri.getPath();
        // A null key lets the server choose one, so the final name is read from the response's
        // "key" field.
        uploadManager.put(file, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {

                    String resKey = null;
                    try {
                        resKey = response.getString("key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyFailure(callback, e.getMessage());
                        resetState();
                        return;
                    }
                    resetState();
                    // The public URL is the upload domain followed directly by the key, e.g. "d/"
                    // and "k1" give "d/k1".
                    final String url = AppConfig.uploadDomain + resKey;
                    notifySuccess(callback, url);

                    Logger.getInstance().info("QiNiuManager","上传成功   >>>  "+url);
                } else {
                    // The cached token, bucket and expiry are removed so fetchToken requests a new
                    // token. uploading is cleared so the re-entry guard passes, while retryCount
                    // is kept: it goes 0→1→2→3, and a fourth 401 with retryCount 3 falls through
                    // to failure, so there are at most four attempts.
                    if (info.statusCode == 401 && retryCount < 3) {
                        retryCount++;
                        PrefsStore.remove("qn_token");
                        PrefsStore.remove("qn_bucket");
                        PrefsStore.remove("qn_expire");
                        // 重试前释放上传标记，retryCount 保留
                        uploading = false;
                        uploadFile(uri, callback);
                    } else {
                        resetState();
                        String msg = describeError(info);
                        Logger.getInstance().error("QiNiuManager","上传失败   >>>   "+msg);
                        notifyFailure(callback, msg);
                    }
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // The SDK reports a fraction from 0 to 1, which is scaled and truncated, e.g.
                // 0.456 becomes 45.
                notifyProgress(callback, percent, 1.0f);
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // The SDK polls this; cancelCurrentTask(true) makes it return true.
                return cancelled;
            }
        }));
    }

    /**
     * Checks run in order: null gives an empty string, then broken network, then server error,
     * then known status codes, e.g. 413 gives the size message ending in "(413)".
     */
    private String describeError(ResponseInfo responseInfo) {
        String msg;
        if (responseInfo == null) {
            msg = "";
        } else if (responseInfo.isNetworkBroken()) {
            msg = "network is disconnect";
        } else if (responseInfo.isServerError()) {
            msg = "server is error";
        } else {
            switch (responseInfo.statusCode) {
                case 413:
                    msg = "picture is too large,can not over 5m" + " (" + responseInfo.statusCode + ")";
                    break;
                case 614:
                    msg = "target duplicated" + " (" + responseInfo.statusCode + ")";
                    break;
                case 631:
                    msg = "can not find bucket" + " (" + responseInfo.statusCode + ")";
                    break;
                default:
                    msg = "server is error" + " (" + responseInfo.statusCode + ")";
            }
        }
        return msg;
    }

    public void cancelCurrentTask(boolean cancel) {
        // resetState clears cancelled, so the flag must be assigned after it, or a cancel would be
        // erased.
        if (cancel) resetState();
        this.cancelled = cancel;
    }

    public interface UploadCallback {
        void onSuccess(String url);

        void onProgress(int percent);

        void onFailure(String msg);
    }

    interface TokenCallback {
        void onToken(String token);

        void onTokenFailure(String msg);
    }

    private void notifySuccess(final UploadCallback callback, final String url) {
        // Callbacks run directly on whichever thread the SDK or request invokes them from; nothing
        // is posted to a handler.
        if (callback != null)
            callback.onSuccess(url);
    }

    private void notifyFailure(final UploadCallback callback, final String msg) {

        if (callback != null) callback.onFailure(msg);
    }

    private void notifyProgress(final UploadCallback callback, final double progress, final double sum) {
        if (callback != null) callback.onProgress((int) (progress * 100));

    }

    private void fetchToken(@NonNull final TokenCallback callback) {
        // A null callback returns silently, with no token fetched.
        if (callback == null) return;
        String tk = getQnToken();
        if (StringUtil.noEmpty(tk)) {
            callback.onToken(tk);
        } else {
            QiniuTokenRequest request = new QiniuTokenRequest();
            request.setListener(new ResponseListener.SimpleResponseListener() {
                @Override
                public void onFailure(ApiResponse response) {
                    callback.onTokenFailure(response.getMessage());
                }

                @Override
                public void onSuccess(ApiResponse response) {
                    // The response data is cast to QiniuInfo, and its token goes straight to the
                    // upload.
                    QiniuInfo qiniuInfo = (QiniuInfo) response.getData();
                    callback.onToken(qiniuInfo.getToken());
                }
            });
            request.get();
        }
    }

    private void startUploading() {
        this.uploading = true;
        this.cancelled = false;
    }

    private void resetState() {
        this.uploading = false;
        this.retryCount = 0;
        this.cancelled = false;
    }

    /**
     * qn_expire holds seconds since the epoch; a missing token or a missing expiry (default 0)
     * counts as expired. Example: expire 1000 with now 999 returns the token, and with now 1000 it
     * returns null.
     */
    private String getQnToken() {
        String tk = PrefsStore.getString("qn_token", null);
        if (TextUtils.isEmpty(tk)) return null;
        long expire = PrefsStore.getLong("qn_expire", 0L);
        long now = System.currentTimeMillis() / 1000;
        if (expire <= now) return null;
        return tk;
    }


}
