/*
 * Plays a looping background track and a short button sound from app assets, with each governed by
 * an on/off flag in PrefsStore that defaults to on. init must run first: it opens the background
 * asset, prepares a MediaPlayer and loads the button sound into a SoundPool. The prepared listener
 * sets backgroundPrepared and starts playback when the flag allows. pausedForResume records
 * whether the last action was a pause, so setBackgroundMusicOnResume restarts only music that was
 * paused here. release frees the pool, the asset descriptor and the player.
 */
package com.branetix.extramessage.bili.manager;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.define.ErrorTips;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.util.ToastUtil;

import java.io.IOException;

public enum MusicManager {

	INSTANCE;

	/**
	 * Becomes true only after every step in init succeeds; isMediaPlayerMissing uses it to decide
	 * whether to show an error toast.
	 */
	boolean prepared;

	private MediaPlayer mediaPlayer;
	private SoundPool soundPool;

	private AssetFileDescriptor bgmFd;

	private int buttonSoundId = 0;

	public void init() {

		try {
			prepared = false;
			bgmFd = EXmsgApp.getInstance().getAssets().openFd("bgm.mp3");

			mediaPlayer = new MediaPlayer();

			mediaPlayer.reset();
			// An asset sits inside the package, so the player needs the descriptor plus its start
			// offset and length; bgmFd stays open until switchMusic or release closes it.
			mediaPlayer.setDataSource(bgmFd.getFileDescriptor(),
					bgmFd.getStartOffset(), bgmFd.getLength());
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare();

			// With one stream, a new button sound replaces one that is still playing.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

			buttonSoundId = soundPool.load(EXmsgApp.getInstance().getAssets()
					.openFd("buttonMusic.mp3"), 1);

			prepared = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure leaves prepared false and shows error toast 10005.
			ErrorTips.showErrorToast(10005);
		}
	}

	private boolean backgroundPrepared = false;

	private boolean pausedForResume = false;

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			backgroundPrepared = true;
			if (PrefsStore.getBoolean("background_music_on_off", true))
				mp.start();
		}
	};

	public void switchMusic(String path){
		try {
			// reset comes first so the player stops using the old descriptor before closeBgmFd
			// closes it.
			mediaPlayer.reset();
			closeBgmFd();
			bgmFd = EXmsgApp.getInstance().getAssets().openFd(path);
			mediaPlayer.setDataSource(bgmFd.getFileDescriptor(),
					bgmFd.getStartOffset(), bgmFd.getLength());
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare();
		}  catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isBackgroundMusicEnable() {
		boolean enable = PrefsStore.getBoolean("background_music_on_off", true);
		return enable;
	}
	/** 播放背景音乐*/
	public void playBackgroundMusicIfOn() {
		if (isMediaPlayerMissing() ) return;
		if (!isBackgroundMusicEnable()) return;

		if (backgroundPrepared) {
			try {
				mediaPlayer.start();
				pausedForResume = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Before the listener has fired, a toast is shown instead of starting playback.
			ToastUtil.showToastShort(R.string.other_bg_preparing);
		}
	}

	/** 停止播放背景音乐*/
	public void pauseBackgroundMusic() {
		if (isMediaPlayerMissing()) return;

		try {
			mediaPlayer.pause();
			pausedForResume = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 播放按钮音乐*/
	public void playButtonMusicIfOn() {
		boolean on = PrefsStore.getBoolean("button_music_on_off",true);
		if (!on) return;
		playButtonSound(buttonSoundId);
	}

	public void enableBackgroundMusic() {
		PrefsStore.putBoolean("background_music_on_off", true);
	}

	public void disableBackgroudMusic() {
		PrefsStore.putBoolean("background_music_on_off", false);
	}

	/** 停止播放背景音乐*/
	public void stopBackgroundMusic(){
		pauseBackgroundMusic();
	}

	public void setBackgroundMusicOnResume(){
		// Resumes only after a pause from pauseBackgroundMusic, and still respects the on/off
		// flag.
		if(pausedForResume) playBackgroundMusicIfOn();
	}

	private void closeBgmFd() {
		if (bgmFd == null) return;
		try {
			bgmFd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bgmFd = null;
	}

	public void release() {
		if (soundPool != null) soundPool.release();
		closeBgmFd();
		if (mediaPlayer == null) return;

		try {
			mediaPlayer.stop();
			mediaPlayer.release(); // 释放内存
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playButtonSound(int soundId) {
		if (soundPool != null) {
			try {
				// Left and right volume 1, priority 1, loop 0 (play once), rate 1; exceptions are
				// ignored.
				soundPool.play(soundId, 1, 1, 1, 0, 1);
			} catch (Exception e) {
			}
		} else {
			ErrorTips.showErrorToast(10006);
		}
	}

	private boolean isMediaPlayerMissing() {
		boolean missing = (mediaPlayer == null);
		// Toast 10004 appears only when init had completed but the player is null.
		if (missing && prepared) {
			ErrorTips.showErrorToast(10004);
		}
		return missing;
	}

}
