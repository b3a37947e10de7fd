/*
 * Shows one card either as a still image or, for a VIP user whose video for the card is already
 * stored, as a looping video on a SurfaceView, and lets the user save, share or set it as
 * wallpaper. onCreate decides isVideoSet from whether "<cardName>.mp4" exists in the video
 * directory and isVip, then showVideoOrCard picks the layout. The setting button takes one of
 * three paths: a static bitmap wallpaper for non-VIP users, VideoWallpaper for a stored video, or
 * fetchWallpaperVideoUrl. That last path posts a request, probes the file size on a background
 * thread, and either starts VideoDownLoadService directly or asks through messageHandler first.
 * The download listener then flips isVideoSet and re-runs showVideoOrCard, so isVideoSet,
 * mediaPlayer and playState are state shared by these paths.
 */
package com.branetix.extramessage.bili.module.activity;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dingmouren.videowallpaper.VideoWallpaper;
import com.github.yanjiabin.extendsringprogressbarlib.RingProgressBar;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.helper.PermissionHelper;
import com.branetix.extramessage.bili.helper.SharePresenter;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.manager.ImageXManager;
import com.branetix.extramessage.bili.manager.TaskExecutor;
import com.branetix.extramessage.bili.request.PictureRecordRequest;
import com.branetix.extramessage.bili.services.VideoDownLoadService;
import com.branetix.extramessage.bili.util.Constant;
import com.branetix.extramessage.bili.util.ImageUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MyUtil;
import com.branetix.extramessage.bili.util.NetWorkUtils;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.TitleBar;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class VideoCardActivity extends BaseActivity {

    /**
     * A new player is created on each video-mode call of showVideoOrCard, with any previous one
     * released first, and it is released again in onDestroy; startVideo assumes it is non-null.
     */
    MediaPlayer mediaPlayer;
    @BindView(R.id.iv_image_big)
    PhotoView ivImageBig;
    @BindView(R.id.rl_card_bottom)
    RelativeLayout rlCardBottom;
    @BindView(R.id.rl_back)
    RelativeLayout rl_back;
    @BindView(R.id.frame_exit)
    FrameLayout frameExit;
    @BindView(R.id.iv_live)
    ImageView iv_live;
    @BindView(R.id.tv_setting)
    TextView tv_setting;
    @BindView(R.id.rl_download)
    RelativeLayout rl_download;
    @BindView(R.id.rl_share)
    RelativeLayout rl_share;
    @BindView(R.id.rl_round_loading)
    RelativeLayout rl_round_loading;
    @BindView(R.id.progress_bar_1)
    RingProgressBar progress_bar_1;
    @BindView(R.id.surface_view)
    SurfaceView surfaceview;
    /**
     * Looked up with findViewById in onCreate rather than bound, so it is usable only after
     * setContentView.
     */
    TitleBar titleBarView;
    private String imageName, cardName;
    /**
     * isVip comes from the "isVip3" intent extra. isVideoSet is true once the card's video is
     * stored and the user is VIP, or after a download completes, and it drives both the layout and
     * what the setting button does.
     */
    private boolean isVip, isVideoSet;
    private VideoWallpaper videoWallpaper;
    private SharePresenter shareHelper;
    /**
     * 0 until the first startVideo call in surfaceCreated succeeds, then 1; after that, later
     * surface creations only reattach the display.
     */
    private int playState = 0;

    /**
     * Built without an explicit Looper, so it delivers on the thread that constructs the activity,
     * the main thread; the background task in fetchWallpaperVideoUrl posts here so dialogs and
     * views are touched on the UI thread. what 0 asks for confirmation before a non-wifi download,
     * what 1 only shows the loading ring.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // msg.obj must be a Bundle carrying "size" and "dynamic", as built in
                    // fetchWallpaperVideoUrl.
                    Bundle bundle = (Bundle) msg.obj;
                    String size = bundle.getString("size");
                    String url = bundle.getString("dynamic");

                    new AlertDialog.Builder(VideoCardActivity.this)
                            .setTitle("温馨提示")
                            .setMessage("正在使用非Wifi网络，播放将产生" + size + "流量费用")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showLoadingRing();
                                    // Download progress and completion arrive through the listener
                                    // registered in onCreate.
                                    VideoDownLoadService.start(VideoCardActivity.this, url);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Logger.ds("取消，无操作");
                                }
                            }).create().show();

                    break;
                case 1:
                    showLoadingRing();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Progress is reset to 0 so a second download does not start from the last percentage shown.
     */
    private void showLoadingRing() {
        rl_round_loading.setVisibility(View.VISIBLE);
        progress_bar_1.setProgress(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_card);
        // Must follow setContentView and come before any bound field is used.
        ButterKnife.bind(this);

        videoWallpaper = new VideoWallpaper();
        titleBarView=(TitleBar) findViewById(R.id.title_bar_view);
        titleBarView.setTitleBarMode(17);
        titleBarView.setTitle("图鉴预览");
        shareHelper = new SharePresenter(this);
        isVip = getIntent().getBooleanExtra("isVip3", false);
        imageName = getIntent().getStringExtra("imageName");
        // cardName, not imageName, names the video file, selects the "_h" image resource and is
        // sent in the video request.
        cardName = GameManager.INSTANCE.cleanPhotoName(imageName);  // 先清洗文件名
        Logger.ds(">> 卡片保存: " + imageName +  "\t转\t" + cardName + " 图片\t\t是否VIP3: " + isVip);
        final String videoName = cardName + ".mp4";
        final File file = new File(MyUtil.getVideoPath(), videoName);
        // Both conditions are needed: a non-VIP user with a stored video still sees the card.
        if (file.exists() && isVip) {
            isVideoSet = true;
        }
        showVideoOrCard(videoName);

        // After 100 ms the bottom bar appears. A VIP user without a video gets the live icon and
        // the play label, a VIP user with a video gets the desktop label, and a non-VIP user keeps
        // the layout's default text.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rlCardBottom.setVisibility(View.VISIBLE);
                if (isVip) {
                    if (!isVideoSet) {
                        iv_live.setVisibility(View.VISIBLE);
                        tv_setting.setText("播放图鉴");
                    } else {
                        tv_setting.setText("设为桌面");
                    }
                }
                Logger.ds("当前底部栏的显示: " + (rlCardBottom.getVisibility() == View.VISIBLE ? "显示了" : "隐藏了"));
            }
        }, 100);

        // 图片高度取屏幕高度的5/7
            int screenHeightPix = UIHelper.getScreenHeightPix(VideoCardActivity.this);
            ViewGroup.LayoutParams layoutParams = ivImageBig.getLayoutParams();
            // 0.714… is 5/7; for example, a 1920 px screen gives 1920 × 0.714… = 1371.4, truncated
            // to 1371 px.
            layoutParams.height = (int)(screenHeightPix*0.71428571428571428571428571428571);
            ivImageBig.setLayoutParams(layoutParams);


        // Through the static setter this replaces ImageCardActivity.callback. The last
        // activity to set it wins.
        setImageCardCallback(new ImageCardActivity.ImageSaveCallback() {
            @Override
            public void save() {
                int rqCode = 8;
                // Request code 8 is the only case handled in onPermissionGranted, so the two
                // values must match; saveImage runs with isSilence true, so no success toast.
                PermissionHelper.requestPermission(VideoCardActivity.this, rqCode, new PermissionHelper.PermissionGrantedListener() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        switch (requestCode) {
                            case 8:
                                Logger.ds("存储权限授权");
                                saveImage(imageName, true);
                                break;
                        }
                    }
                });
            }

            @Override
            public File getFile() {
                // The path is plain concatenation with no separator added, matching the share path
                // built in onViewClicked.
                return new File(EXmsgApp.getInstance().getSavePicPath() + imageName + ".png");
            }
        });

        // Registered through a static setter on the service; the callbacks touch this activity's
        // views.
        VideoDownLoadService.setListener(new VideoDownLoadService.VideoDownloadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStopped() {
                rl_round_loading.setVisibility(View.GONE);
            }

            @Override
            public void onComplete(String videoPath) {

                rl_round_loading.setVisibility(View.GONE);
                Logger.ds("下载好的视频: " + videoPath);
                // The path reported by the service is kept under the "wallpaper" key.
                PrefsStore.putString("wallpaper", videoPath);
                Logger.ds("读取---视频: " + PrefsStore.getString("wallpaper", ""));
                // onComplete treats videoPath as a name relative to the video directory.
                String pathName = MyUtil.getVideoPath() + videoPath;
                Logger.ds(">> 设置壁纸路径: " + pathName);
                // Set before the call so showVideoOrCard takes the video branch.
                isVideoSet = true;
                showVideoOrCard(pathName);
                tv_setting.setText("设为桌面");

            }

            @Override
            public void onProgress(int percent) {
                progress_bar_1.setProgress(percent);
            }
        });

        Logger.ds("再度检查-当前底部栏的显示: " + (rlCardBottom.getVisibility() == View.VISIBLE ? "显示了" : "隐藏了"));
    }


    /**
     * video / card
     * @param videoPath 视频文件名或完整路径
     */
    private void showVideoOrCard(String videoPath){
        // Accepts a bare file name or a path already containing the video directory; only the
        // former is prefixed.
        if (!videoPath.contains(MyUtil.getVideoPath())) {
            videoPath = MyUtil.getVideoPath() + videoPath;
        }

        if (isVideoSet) {
            Logger.ds("显示视频");
            titleBarView.setVisibility(View.GONE);
            ivImageBig.setVisibility(View.GONE);
            surfaceview.setVisibility(View.VISIBLE);
            rl_back.setVisibility(View.VISIBLE);
            iv_live.setVisibility(View.GONE);
            rl_download.setBackground(getResources().getDrawable(R.drawable.shape_bg_btn));
            rl_share.setBackground(getResources().getDrawable(R.drawable.shape_bg_btn));
            tv_setting.setBackground(getResources().getDrawable(R.drawable.selector_btn_wallpaper_video));
            // The old player is released before a new one replaces it, so two players never hold
            // the same resources.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // surfaceview 显示视频区域
            surfaceview.getHolder().setKeepScreenOn(true);
            // Playback does not start here; it begins in the holder callback once the surface
            // exists.
            surfaceview.getHolder().addCallback(new VideoSurfaceCallback(videoPath));
        } else {
            Logger.ds("显示卡片");
            titleBarView.setVisibility(View.VISIBLE);
            surfaceview.setVisibility(View.GONE);
            ivImageBig.setVisibility(View.VISIBLE);
            rl_back.setVisibility(View.GONE);
            tv_setting.setBackground(getResources().getDrawable(R.drawable.selector_btn_wallpaper));

            // The same cardName "_h" resource that saveImage and saveWallpaper write to disk.
            GlideImageLoader.getInstance().displayFileImage(ImageXManager.getResourceId(cardName, "_h"), ivImageBig);
        }
    }


    /**
     * 开始播放视频
     */
    public void startVideo(String vPath)
            throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
        // Order matters: data source, looping and display are set before prepareAsync, and start
        // is left to the prepared listener.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Logger.ds("视频源: " + vPath);
        mediaPlayer.setDataSource(vPath);
        mediaPlayer.setLooping(true); // 设置循环播放
        mediaPlayer.setDisplay(surfaceview.getHolder());
        // Returns at once; the video starts only when onPrepared fires.
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // 当prepare完成后，该方法触发，在这里我们播放视频
                mediaPlayer.start();  // 开始视频播放
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Nulled after release so no later code uses a released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    // 带水印保存图片,名称不含扩展名
    private void saveImage(final String name, final boolean isSilence) {

        // An empty name does nothing at all: no file, no toast, no scan.
        if (StringUtil.noEmpty(name)) {
            // The file is named after name, but its pixels come from the cardName "_h" resource,
            // with a watermark added.
            ImageUtil.saveDrawablePicWithWaterMark(EXmsgApp.getInstance().getSavePicPath(), name, (ImageXManager.getResourceId(cardName, "_h")), new ImageUtil.SavePictureListener() {

                @Override
                public void onCompelete(String path) {
                    // isSilence suppresses only the success toast; the failure toast and the media
                    // scan always happen.
                    if (!isSilence)
                        // 提示转存成功
                        showSaveSuccess(path);
                    // 刷新处理
                    scanMediaFile(path);
                }

                @Override
                public void onError() {
                    // 提示保存失败
                    ToastUtil.showToastShort(R.string.toast_save_failed);
                }
            });
        }

    }

    // 保存壁纸到 Constant.WALLPAPER_DIR 目录,其中名称为"wallpaper"
    private void saveWallpaper(final String name, final boolean isSilence,
                               final SaveCallback callback) {

        // With an empty name, neither SaveCallback method fires, so setStaticWallpaper shows
        // nothing.
        if (StringUtil.noEmpty(name)) {
            // name is only checked for emptiness; the file is always written as "wallpaper" in
            // WALLPAPER_DIR, which setStaticWallpaper then reads back as "wallpaper.png".
            ImageUtil.saveDrawablePic(Constant.WALLPAPER_DIR, "wallpaper", (ImageXManager.getResourceId(cardName, "_h")), new ImageUtil.SavePictureListener() {

                @Override
                public void onCompelete(String path) {
                    if (!isSilence)
                        // 提示转存成功
                        showSaveSuccess(path);
                    // 刷新处理
                    scanMediaFile(path);
                    // Runs after the scan broadcast; the callback may be null.
                    if (callback != null) {
                        callback.onSaved();
                    }
                }

                @Override
                public void onError() {
                    // 提示保存失败
                    ToastUtil.showToastShort(R.string.toast_save_failed);
                    if (callback != null) {
                        callback.onSaveFailed();
                    }
                }
            });
        }

    }

    /**
     * rl_card_download and rl_card_share are click targets only, separate from the bound
     * rl_download and rl_share fields.
     */
    @OnClick({R.id.frame_exit, R.id.rl_back, R.id.tv_setting, R.id.rl_card_download, R.id.rl_card_share })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_card_download:
                saveImage(imageName, false);
                break;
            case R.id.rl_card_share:
                // Shares the png at the same path getFile returns; nothing here saves it first.
                String path = EXmsgApp.getInstance().getSavePicPath() + imageName + ".png";
                shareHelper.shareImage(path);
                break;
            case R.id.rl_back:
            case R.id.frame_exit:
                finish();
                break;
            case R.id.tv_setting:

                onSettingClick();

                break;
        }

    }


    // 中心设置栏的点击事件
    private void onSettingClick() {
        // 不是VIP,设置静态壁纸
        if (!isVip) {

            // Non-VIP users skip the login check that fetchWallpaperVideoUrl applies.
            setStaticWallpaper();  // 不用判断是否登录
            return;
        }

        // 视频已下载
        if (isVideoSet) {
            String value = cardName;
            String videoPath = MyUtil.getVideoPath();
            // Rebuilt from cardName, the same name onCreate checks for, rather than read from the
            // "wallpaper" preference.
            String pathname = videoPath + value + ".mp4";  // 已经下载好的视频路径
            videoWallpaper.setToWallPaper(this, pathname);  // 将本视频转为壁纸

        } else {  // 第一次下载视频
            fetchWallpaperVideoUrl();
        }

    }


    // 获取视频壁纸链接,按网络状态下载视频
    private void fetchWallpaperVideoUrl() {
        // Login is checked before any network request is made.
        if(!GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()){
            ToastUtil.showToastShort("请先登录噢!");
            return;
        }

        // 此处 cardName 已经清洗过
        PictureRecordRequest request = new PictureRecordRequest(cardName);
        request.setListener(new ResponseListener.SimpleResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                final String rawBody = response.getRawBody();
                Logger.ds("获取视频壁纸链接-成功: " + rawBody);
                // The response data is cast to Boolean; only true goes on to the size probe and
                // download.
                boolean data = (Boolean) response.getData();
                if (data) {
                    // Runs on a worker because HttpURLConnection I/O is not allowed on Android's
                    // main thread.
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(rawBody);

                                String dynamic = object.getString("dynamic");
                                URL url = new URL(dynamic);
                                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                // Asking for identity encoding makes the reported length the
                                // uncompressed file size.
                                connection.setRequestProperty("Accept-Encoding", "identity");
                                connection.setRequestProperty("referer", "https://media.host.example");
                                connection.connect();

                                // getContentLength returns -1 when the server sends no length, and
                                // that -1 is passed to the formatter as is.
                                int contentLength = connection.getContentLength();
                                connection.disconnect();
                                String formatSize = MyUtil.sizeFormatNum2String(contentLength);
                                Logger.ds(">> 下载前获取文件大小: " + contentLength + "\t\t\t转换后大小: " + formatSize);

                                int netWorkType = NetWorkUtils.getAPNType(VideoCardActivity.this);
                                // Per the branch comments, 1 is wifi and 0 is no network; every
                                // other type goes to the confirmation dialog.
                                if (netWorkType == 1 || netWorkType == 0) {
                                    Logger.ds("当前网络状态: " + netWorkType);
                                    if (netWorkType == 1) {  // wifi
                                        // Message 1 shows the loading ring on the UI thread before
                                        // the service starts.
                                        messageHandler.sendEmptyMessage(1);
                                        VideoDownLoadService.start(VideoCardActivity.this, dynamic);
                                    } else {  // 无网络
                                        ToastUtil.showToastShort("当前无网络连接");
                                    }

                                } else {
                                    Logger.ds("检测网络状态并弹出... " + netWorkType);
                                    // The URL and formatted size travel in a Bundle because the
                                    // dialog is built on the UI thread.
                                    Message message = messageHandler.obtainMessage();
                                    message.what = 0;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("dynamic", dynamic);
                                    bundle.putString("size", formatSize);
                                    message.obj = bundle;
                                    messageHandler.sendMessage(message);
                                }

                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    Logger.ds("--不设置壁纸");
                }

            }

            @Override
            public void onFailure(ApiResponse response) {
                String rawBody = response.getRawBody();
                Logger.ds("获取视频壁纸链接-失败: " + rawBody);
                // A toast appears only for an empty body; a non-empty failure body is just logged.
                if (TextUtils.isEmpty(rawBody)) {
                    ToastUtil.showToastShort("网络连接失败");
                }

            }

        });
        // Posted only after the listener is set, so the response has somewhere to go.
        request.post();
    }


    // 静态设置壁纸
    private void setStaticWallpaper() {
        saveWallpaper(imageName, true, new SaveCallback() {

            @Override
            public void onSaved() {
                // setWallpaper
                WallpaperManager wpm = WallpaperManager.getInstance(VideoCardActivity.this);
                try {
                    // The fixed name written by saveWallpaper, with a ".png" suffix.
                    String fileName = Constant.WALLPAPER_DIR + "wallpaper.png";
                    File file = new File(fileName);
                    String absolutePath = file.getAbsolutePath();
                    Logger.ds("图片路径: " + absolutePath);
                    Bitmap bitmap = BitmapFactory.decodeFile(absolutePath);
                    wpm.setBitmap(bitmap);
                    ToastUtil.showToastShort("设置壁纸成功");
                    Logger.ds("Bitmap-设置壁纸-成功");
                } catch (IOException e) {
                    Logger.ds("Bitmap-设置壁纸-出错了: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onSaveFailed() {
                ToastUtil.showToastShort("设置失败");
            }

        });

    }

    // 通知媒体库扫描新保存的文件
    public void scanMediaFile(String path) {
        try {
            // Asks the media scanner to index the new file so galleries can list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri data = Uri.fromFile(new File(path));
            intent.setData(data);
            sendBroadcast(intent);
        } catch (NullPointerException e) {
            Logger.getInstance().error("==w", e);
        } catch (OutOfMemoryError e) {
            Logger.getInstance().error("==w", e);
        }
    }

    // 保存成功提示
    private void showSaveSuccess(String path) {
        ToastUtil.showToastShort(StringUtil.getResourceStringAndFormat(
                R.string.dialog_save_success_to, path));
    }

    /**
     * saveWallpaper calls exactly one of these per attempt that reaches the save, and neither when
     * the name is empty.
     */
    public interface SaveCallback {
        void onSaved();

        void onSaveFailed();
    }

    /**
     * Writes ImageCardActivity's static callback field directly.
     */
    public static void setImageCardCallback(ImageCardActivity.ImageSaveCallback imageCardCallback) {
        ImageCardActivity.callback = imageCardCallback;
    }



    /**
     * Holds the resolved video path and starts or reattaches playback as the surface comes and
     * goes.
     */
    private class VideoSurfaceCallback implements SurfaceHolder.Callback {
        private String videoPath;
        public VideoSurfaceCallback(String videoPath) {
            this.videoPath = videoPath;
            Logger.ds("视频路径: "  + videoPath);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            Logger.ds("format: "+ format+"\t\twidth: "+width+"\t\theight: "+height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            // If startVideo throws, playState stays 0, so the next surface creation tries again.
            if (playState == 0) {
                try {
                    startVideo(videoPath);
                    playState = 1;

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // A recreated surface, for example after returning to the activity, is only
                // attached to the existing player.
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only logs; the player keeps its state and gets a display again in surfaceCreated.
            Logger.ds("surfaceview被摧毁");
        }

}}
