/*
 * Plays a bundled logo video full screen and then moves on to the next screen. onCreate reads the
 * "request" extra, sets up the completion and error listeners in initViews, and starts playback.
 * When the video completes, it fades out; a playback error or an exception instead fades in an
 * error image. Both paths end in goToNextScreen. Background music is switched off while the
 * activity is shown, and onDestroy restores the enabled state captured earlier in wasMusicEnabled.
 */
package com.branetix.extramessage.bili.logo;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.VideoView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.manager.MusicManager;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.Logger;

public class VideoLogoActivity extends BaseActivity {

    private VideoView videoView;
    private ImageView errorView;
    /**
     * Zero means the activity was opened without a "request" extra, which makes goToNextScreen
     * launch the chat activity; any other value just finishes.
     */
    private int requestCode = 0;
    /**
     * Snapshot of the music-enabled flag taken before initViews disables music, so onDestroy only
     * turns music back on if it was on to begin with.
     */
    private boolean wasMusicEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_logo);
        requestCode = getIntent().getIntExtra("request", 0);
        initViews();
        playVideo();
    }

    private void initViews() {
        videoView = (VideoView) findViewById(R.id.video_logo);
        errorView = (ImageView) findViewById(R.id.video_error);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                fadeOutVideo();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.d("onError: playErrorAnimaAndGoToSplashScreenActivity");
                showErrorThenContinue();
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor also calls the completion listener, leaving
                // showErrorThenContinue as the only path forward.
                return true;
            }
        });
        // Must be read before the disable call below, otherwise it would always record music as
        // off.
        wasMusicEnabled = MusicManager.INSTANCE.isBackgroundMusicEnable();
        MusicManager.INSTANCE.disableBackgroudMusic();
        MusicManager.INSTANCE.pauseBackgroundMusic();
    }


    private void showErrorThenContinue() {
        ObjectAnimator errorViewAnim;
        errorViewAnim = ObjectAnimator.ofFloat(errorView, View.ALPHA, 0.0f, 1.0f);
        errorViewAnim.setDuration(100);
        errorViewAnim.setInterpolator(new DecelerateInterpolator());
        errorViewAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.ds("onAnimationEnd: 跳转到 SplashScreenActivity");
                MusicManager.INSTANCE.playBackgroundMusicIfOn();
                goToNextScreen();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        errorViewAnim.start();
    }

    private void playVideo() {
        try {
            // Puts the video surface above the window's other content so the video is visible.
            videoView.setZOrderOnTop(true);
            final String videoUri = "android.resource://" + getPackageName() + "/" + R.raw.extramsg_logo;
            // The zero-delay post defers setVideoURI and start until the view's message queue
            // runs. The surrounding try therefore only catches failures in building the URI string
            // and posting; failures inside the Runnable are reported through the error listener.
            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.setVideoURI(Uri.parse(videoUri));
                    videoView.start();
                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // Same fallback as a playback error: the error image fades in, then its end callback
            // navigates away.
            showErrorThenContinue();
            Logger.getInstance().error(e);
        }
    }

    private void fadeOutVideo() {
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fades alpha from fully opaque to transparent over 100 ms, after the last frame
                // has played.
                ObjectAnimator videoViewAnim = ObjectAnimator.ofFloat(videoView, View.ALPHA, 1.0f, 0.0f);
                videoViewAnim.setInterpolator(new DecelerateInterpolator());
                videoViewAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        goToNextScreen();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled fade still navigates, so the activity is never left stuck on
                        // a half-faded video.
                        goToNextScreen();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                videoViewAnim.setDuration(100);
                videoViewAnim.start();
            }
        }, 0);
    }

    private void goToNextScreen() {
        videoView.setVisibility(View.GONE);
        // For example, an extra of request=5 only finishes, returning to whatever started this
        // activity; with no extra, the value stays 0, so the chat activity is started first.
        if (requestCode != 0) {
            finish();
        } else {
            ActivityLauncher.startToChatActivity(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the disable from initViews only when music was on before; the play call then
        // resumes it if it is now enabled.
        if (wasMusicEnabled) {
            MusicManager.INSTANCE.enableBackgroundMusic();
        }
        MusicManager.INSTANCE.playBackgroundMusicIfOn();
    }
}
