/*
 * Shows a settings popup with two toggles and two buttons. One toggle controls background music
 * and the other controls button sound; both write their state to PrefsStore. The buttons open the
 * production team screen and a story popup. Initial toggle states are read once when the views are
 * set up. The background music toggle also plays or pauses music at once, while the button sound
 * toggle only stores its value. The story popup is built once, and its clear callback posts a
 * CallToCloseEvent that targets GameSelectActivity.
 */
package com.branetix.extramessage.bili.module.view;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.interfaces.BooleanChangeListener;
import com.branetix.extramessage.bili.busevents.CallToCloseEvent;
import com.branetix.extramessage.bili.chapter.GameSelectActivity;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.MusicManager;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.ToggleImageView;
import com.branetix.extramessage.bili.widget.popup.GotoSomedayPopup;

import org.greenrobot.eventbus.EventBus;

import razerdp.basepopup.BasePopupWindow;

public class SettingView extends BasePopupWindow implements View.OnClickListener {

    /**
     * Built in initViews and reused for every tap on the story button.
     */
    private GotoSomedayPopup storyPopup;

    /**
     * Views are looked up before initViews, which sizes them and attaches listeners.
     */
    public SettingView(Activity activity) {
        super(activity);
        setDismissWhenTouchOuside(true);

        closeButton = (ImageView) findViewById(R.id.iv_close);
        musicToggle = (ToggleImageView) findViewById(R.id.siv_button_music);
        backgroundMusicToggle = (ToggleImageView) findViewById(R.id.siv_background_music);
        productionTeamButton = (TextView) findViewById(R.id.tv_production_team);
        storyButton = (TextView) findViewById(R.id.tv_gotosomeday);

        initViews();

    }

    @Override
    protected Animation initShowAnimation() {
        return getDefaultScaleAnimation();
    }

    @Override
    public View getClickToDismissView() {
        return getPopupWindowView();
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_settings);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_container);
    }

    /* ------> View Init <------ */

    ImageView closeButton;
    ToggleImageView musicToggle;
    ToggleImageView backgroundMusicToggle;
    TextView productionTeamButton;
    TextView storyButton;

    private void setViewSizes() {
        // With a 1080 screen width: toggle size 108, button size 594, and padding (int)(21.6) = 21
        // on each side.
        float buttonWidth = AppConfig.screenWidth * 0.1F;

        float bottonHeight = AppConfig.screenWidth * 0.55F;

        int paddingSize = (int) (buttonWidth * 0.2F);

        musicToggle.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        backgroundMusicToggle.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

        UIHelper.setViewSize(musicToggle, (int) buttonWidth, (int) buttonWidth);
        UIHelper.setViewSize(backgroundMusicToggle, (int) buttonWidth, (int) buttonWidth);

        UIHelper.setViewSize(productionTeamButton, (int) bottonHeight, -100);
        UIHelper.setViewSize(storyButton, (int) bottonHeight, -100);
    }

    private void initViews() {
        setViewSizes();

        UIHelper.expandViewTouchDelegate(closeButton, 30, 30, 30, 30);

        // Background music state comes from MusicManager, while button sound state comes from its
        // pref key, defaulting to on when unset.
        boolean bgMusicOn = MusicManager.INSTANCE.isBackgroundMusicEnable();
        boolean soundEffectOn = PrefsStore.getBoolean("button_music_on_off", true);

        backgroundMusicToggle.setSelected(bgMusicOn);
        musicToggle.setSelected(soundEffectOn);

        backgroundMusicToggle.setSelectListener(new BooleanChangeListener() {
            @Override
            public void onChanged(boolean selected) {
                // The choice is saved and then takes effect at once, by starting or pausing the
                // background music.
                PrefsStore.putBoolean("background_music_on_off", selected);
                if (selected) {
                    MusicManager.INSTANCE.playBackgroundMusicIfOn();
                } else {
                    MusicManager.INSTANCE.pauseBackgroundMusic();
                }
            }
        });

        musicToggle.setSelectListener(new BooleanChangeListener() {
            @Override
            public void onChanged(boolean selected) {
                // Only saved here; nothing else happens when button sound changes.
                PrefsStore.putBoolean("button_music_on_off", selected);
            }
        });

        UIHelper.setViewsClickListener(this, closeButton, productionTeamButton, storyButton);

        // Guards against building a second story popup and listener for this instance.
        if (storyPopup == null) {
            storyPopup = new GotoSomedayPopup(getContext());
            storyPopup.setClearListener(new GotoSomedayPopup.OnClearListener() {
                @Override
                public void onClear() {
                    // A clear in the story popup asks GameSelectActivity to close through the
                    // event bus.
                    EventBus.getDefault().post(new CallToCloseEvent(GameSelectActivity.class));
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_production_team:
                ActivityLauncher.startToTeamActivity(getContext());
                dismiss();
                break;
            case R.id.tv_gotosomeday:
                // The current story id is read at tap time; the story popup is separate from this
                // one, so it stays visible after this one is dismissed.
                storyPopup.showForStory(GameManager.INSTANCE.getCurrentStoryid());
                dismiss();
                break;

        }

    }
}
