/*
 * Lets the user choose a message language, or automatic selection, with a set of switches, and
 * commits the choice only on OK. Every show and every switch tap goes through applyLanguage. It
 * keeps language and autoLanguage as pending state and redraws the switches, the current-language
 * title and the button texts in the chosen language. btn_ok writes the pending pair to GameManager
 * and dismisses, while btn_cancel is the click-to-dismiss view and writes nothing. Entry and exit
 * are driven by Animators on the content view rather than view Animations.
 */
package com.branetix.extramessage.bili.widget.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.newmodel.IMessage;
import com.branetix.extramessage.bili.util.UIHelper;

import razerdp.basepopup.BasePopupWindow;

public class PopupSelectLanguage extends BasePopupWindow implements View.OnClickListener {

    /**
     * Field initializers run after super(activity) returns and before the rest of the constructor,
     * so getPopupWindowView() is called on an already constructed base popup.
     */
    private LanguageViews views = new LanguageViews(getPopupWindowView());
    /**
     * Pending choice, set by applyLanguage and written to GameManager only on btn_ok. With auto
     * on, language holds the language that GameManager resolved.
     */
    private boolean autoLanguage;
    private IMessage.Language language;

    public PopupSelectLanguage(Activity activity) {
        super(activity);

        // Only OK and the six switches report to onClick. The cancel button is handled through
        // getClickToDismissView().
        UIHelper.setViewsClickListener(this, views.okButton, views.autoSwitch,
                views.cnSwitch, views.hkSwitch, views.enSwitch, views.jpSwitch, views.krSwitch);
    }

    @Override
    protected Animation initShowAnimation() {
        // Returning null supplies no view Animation. The entrance comes from initShowAnimator()
        // instead.
        return null;
    }


    @Override
    public Animator initShowAnimator() {
        // Slides the content up from 250 px below its place over 600 ms with overshoot. At the
        // same time it fades from 0.4 to full opacity in 375 ms.
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator transY = ObjectAnimator.ofFloat(mAnimaView, "translationY", 250, 0).setDuration(600);
        transY.setInterpolator(new OvershootInterpolator());

        ObjectAnimator alpha = ObjectAnimator.ofFloat(mAnimaView, "alpha", 0.4f, 1).setDuration(375);
        set.playTogether(transY, alpha);
        return set;
    }

    @Override
    public Animator initExitAnimator() {
        // Reverse slide down by 250 px over 600 ms. The fade to zero takes 800 ms, so it is still
        // running after the slide has ended.
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator transY = ObjectAnimator.ofFloat(mAnimaView, "translationY", 0, 250).setDuration(600);
        transY.setInterpolator(new OvershootInterpolator(-6));

        ObjectAnimator alpha = ObjectAnimator.ofFloat(mAnimaView, "alpha", 1, 0.0f).setDuration(800);
        set.playTogether(transY, alpha);
        return set;
    }

    @Override
    public View getClickToDismissView() {
        return findViewById(R.id.btn_cancel);
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_language);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_content);
    }

    /**
     * Syncs the switches and texts with GameManager's saved state on every showPopupWindow(), before super.showPopupWindow().
     * Changes that were not confirmed are therefore dropped.
     */
    @Override
    public void showPopupWindow() {
        applyLanguage(GameManager.INSTANCE.getLanguage(), GameManager.INSTANCE.isAutoLanguage());
        super.showPopupWindow();
    }

    @Override
    public void onClick(View v) {
        // Whatever state a SwitchCompat toggled itself to on tap is overwritten by applyLanguage.
        // Tapping an already checked switch therefore leaves it checked instead of turning it off.
        switch (v.getId()) {
            case R.id.switch_auto:
                applyLanguage(null, true);
                break;

            case R.id.switch_cn:
                applyLanguage(IMessage.Language.ZH_CN, false);
                break;

            case R.id.switch_hk:
                applyLanguage(IMessage.Language.ZH_HK, false);
                break;

            case R.id.switch_en:
                applyLanguage(IMessage.Language.EN, false);
                break;

            case R.id.switch_jp:
                applyLanguage(IMessage.Language.JP, false);
                break;

            case R.id.switch_kr:
                applyLanguage(IMessage.Language.KR, false);
                break;

            case R.id.btn_ok:
                // Commits the pending pair. Tapping OK without touching a switch writes back the
                // values loaded in showPopupWindow().
                GameManager.INSTANCE.setLanguage(language, autoLanguage);
                dismiss();
                break;
        }
    }

    private void resetSwitches() {
        views.autoSwitch.setChecked(false);
        views.cnSwitch.setChecked(false);
        views.hkSwitch.setChecked(false);
        views.enSwitch.setChecked(false);
        views.jpSwitch.setChecked(false);
        views.krSwitch.setChecked(false);
    }

    /**
     * Redraws the whole selection from scratch: all switches off, then auto on if requested, then
     * the matching language branch. In auto mode GameManager.applyAutoLanguage() picks the
     * language. Only its texts are applied, because its own switch is set to !auto, which is off.
     */
    private void applyLanguage(IMessage.Language language, boolean auto) {
        resetSwitches();
        this.language = language;
        this.autoLanguage = auto;

        if (auto) {
            language = GameManager.INSTANCE.applyAutoLanguage();
            this.language = language;
            views.autoSwitch.setChecked(true);
        }

        // At most one branch matches. If language is null and auto is false, none does: no switch
        // ends up checked, and the title and button texts keep their previous values.
        if (language == IMessage.Language.ZH_CN) {
            views.title.setText("简体中文");
            views.cnSwitch.setChecked(!auto);
            views.okButton.setText("确定");
            views.cancelButton.setText("取消");
        }

        if (language == IMessage.Language.ZH_HK) {
            views.title.setText("繁體中文");
            views.hkSwitch.setChecked(!auto);
            views.okButton.setText("確定");
            views.cancelButton.setText("取消");
        }

        if (language == IMessage.Language.EN) {
            views.title.setText("English");
            views.enSwitch.setChecked(!auto);
            views.okButton.setText("OK");
            views.cancelButton.setText("CANCEL");
        }

        if (language == IMessage.Language.JP) {
            views.title.setText("日本語");
            views.jpSwitch.setChecked(!auto);
            views.okButton.setText("かくにん");
            views.cancelButton.setText("キャンセル");
        }

        if (language == IMessage.Language.KR) {
            views.title.setText("한국어");
            views.krSwitch.setChecked(!auto);
            views.okButton.setText("확정");
            views.cancelButton.setText("취소");
        }

    }

    private static class LanguageViews {
        View root;
        TextView title;
        SwitchCompat autoSwitch, cnSwitch, hkSwitch, enSwitch, jpSwitch, krSwitch;
        Button okButton, cancelButton;
        LinearLayout contentLayout;

        LanguageViews(View root) {
            this.root = root;

            title = (TextView) root.findViewById(R.id.tv_current_language);

            autoSwitch = (SwitchCompat) root.findViewById(R.id.switch_auto);
            cnSwitch = (SwitchCompat) root.findViewById(R.id.switch_cn);
            hkSwitch = (SwitchCompat) root.findViewById(R.id.switch_hk);
            enSwitch = (SwitchCompat) root.findViewById(R.id.switch_en);
            jpSwitch = (SwitchCompat) root.findViewById(R.id.switch_jp);
            krSwitch = (SwitchCompat) root.findViewById(R.id.switch_kr);
            okButton = (Button) root.findViewById(R.id.btn_ok);
            cancelButton = (Button) root.findViewById(R.id.btn_cancel);
            contentLayout = (LinearLayout) root.findViewById(R.id.popup_content);
        }
    }
}
