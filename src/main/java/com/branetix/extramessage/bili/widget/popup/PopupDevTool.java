/*
 * Password-gated developer panel. showPopupWindow resets it to the password step and shows the
 * remaining attempts. The OK click checks the input against the first 15 characters of a
 * device-derived MD5 hash, and a correct entry reveals the tools panel. Failed attempts are
 * counted in PrefsStore under input_dev_pass_times, so the limit of 5 persists across restarts,
 * and only a correct entry resets the count. The tools are forwarded to a DevToolListener (chapter
 * jump, game info, fast mode and save-needs-share toggles), and toggle labels are redrawn from
 * AppConfig after each listener call.
 */
package com.branetix.extramessage.bili.widget.popup;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MD5Util;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.UIHelper;

import razerdp.basepopup.BasePopupWindow;

public class PopupDevTool extends BasePopupWindow implements View.OnClickListener {

    /**
     * View references filled once in the constructor and read by showPopupWindow, onClick and
     * checkDevPassword.
     */
    public static class DevToolViews {
        public TextView hintText;
        public EditText passwordInput;
        public RelativeLayout passwordLayout;
        public TextView debugToggleText;
        public TextView saveShareToggleText;
        public EditText jumpChapterInput;
        public ScrollView infoScrollView;
        public TextView deviceIdText;
    }

    /**
     * Toggle callbacks receive the flag's value before any change; the panel rereads AppConfig
     * after they return.
     */
    public interface DevToolListener {
        void onShowGameInfo();
        void onJumpChapter(String toStoryId);
        void onDebugToggle(boolean isCurrentOn);
        void onSaveShareToggle(boolean isCurrentSaveShare);
    }

    /**
     * Computed once when the class loads and kept for the life of the process; only its first 15
     * characters are compared with the input.
     */
    public static String devPassHash;
    static {
        String rawHash = DeviceUtil.getShortIdentification();
        StringBuilder buffer = new StringBuilder();
        // Without a device id the hash covers only the fixed suffix, so every such device gets the
        // same password.
        if (TextUtils.isEmpty(rawHash)) {
            devPassHash = MD5Util.MD5("extramsg_dev_pass");
        } else {
            // Strips '-' and '*' from the id before appending the suffix, e.g. an id of ab-c*d is
            // hashed as abcd followed by the suffix.
            char[] chars = rawHash.toCharArray();
            for (char c : chars) {
                if (c != '-' && c != '*') {
                    buffer.append(c);
                }
            }
            devPassHash = MD5Util.MD5(buffer.append("extramsg_dev_pass").toString());
        }
    }

    private DevToolViews views;
    private DevToolListener listener;

    protected PopupDevTool(Activity context, DevToolListener listener) {
        super(context);
        this.listener = listener;
        views = new DevToolViews();
        views.hintText = (TextView) findViewById(R.id.dev_hint);
        views.passwordInput = (EditText) findViewById(R.id.dev_pass);
        views.passwordLayout = (RelativeLayout) findViewById(R.id.password_layout);
        views.debugToggleText = (TextView) findViewById(R.id.debug_on_off);
        views.saveShareToggleText = (TextView) findViewById(R.id.save_share_toggle);
        views.jumpChapterInput = (EditText) findViewById(R.id.jump_chapter_input);
        views.infoScrollView = (ScrollView) findViewById(R.id.info_scroll);
        views.deviceIdText = (TextView) findViewById(R.id.device_id);
        UIHelper.setViewsClickListener(this, findViewById(R.id.ok), findViewById(R.id.jump_chapter),
                views.debugToggleText, findViewById(R.id.show_game_info), views.saveShareToggleText);
    }

    @Override
    protected Animation initShowAnimation() {
        return getDefaultScaleAnimation();
    }

    @Override
    public View getClickToDismissView() {
        return findViewById(R.id.iv_close);
    }

    @Override
    public void showPopupWindow() {
        // Every show restarts at the password step with empty inputs, even after an earlier
        // correct entry.
        views.passwordLayout.setVisibility(View.VISIBLE);
        views.infoScrollView.setVisibility(View.GONE);
        views.jumpChapterInput.setText("");
        views.passwordInput.setText("");
        // Red text with the off label while the flag is true, black with the on label while it is
        // false; onClick reapplies the same rule after a toggle.
        views.debugToggleText.setTextColor(AppConfig.fastMode ? Color.RED : Color.BLACK);
        views.debugToggleText.setText(AppConfig.fastMode ? "极速模式关" : "极速模式开");
        views.saveShareToggleText.setTextColor(AppConfig.saveNeedsShare ? Color.RED : Color.BLACK);
        views.saveShareToggleText.setText(AppConfig.saveNeedsShare ? "保存需要分享-关" : "保存需要分享-开");

        int passwordTimes = PrefsStore.getInt("input_dev_pass_times", 0);
        // Remaining attempts clamp at 0: after 3 stored failures 2 are left, after 5 or more none
        // are.
        int leftPasswordTimes = 5 - passwordTimes > 0 ? 5 - passwordTimes : 0;
        String originTip = "欢迎来到开发者工具\n请输入您的开发者测试密码(剩余输入次数：" + leftPasswordTimes + "次)";
        // The count is drawn in red inside the tip text.
        views.hintText.setText(StringUtil.highLightKeyWord(String.valueOf(leftPasswordTimes), Color.RED, originTip));

        // Read on each show, unlike devPassHash, which was fixed at class load.
        views.deviceIdText.setText("DEVICEID:\n\n" + DeviceUtil.getShortIdentification());

        super.showPopupWindow();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ok: {
                int passwordTimes = PrefsStore.getInt("input_dev_pass_times", 0);
                // Once 5 failures are stored the input is not checked at all, so even the correct
                // password is refused until the stored count changes.
                if (passwordTimes < 5) {
                    String inputPassword = views.passwordInput.getText().toString().trim();
                    checkDevPassword(inputPassword);
                } else {
                    ToastUtil.showToastShort("密码错误次数超过5次，您不可以再次调出开发者工具了。");
                }
                break;
            }
            case R.id.jump_chapter: {
                if (null != listener) {
                    String toChapter = views.jumpChapterInput.getText().toString().trim();
                    Logger.ds("Before jump ID: " + toChapter);
                    // Bare input is expanded against the current story: with story 3, input 12
                    // becomes S3_12; with story 2.1, input 5 becomes E2_5. Input that already
                    // contains _ or an s in either case is passed through unchanged.
                    if (!toChapter.contains("_") && !toChapter.toUpperCase().contains("S")) {
                        String currentStoryid = GameManager.INSTANCE.getCurrentStoryid();
                        String rawChapter = toChapter;
                        toChapter = "S" + currentStoryid + "_" + rawChapter;
                        // A dot in the story id switches the prefix to E and keeps only the part
                        // before the first dot.
                        if (currentStoryid.contains(".")) {
                            toChapter = "E" + currentStoryid.substring(0, currentStoryid.indexOf(".")) + "_" + rawChapter;
                        }
                    }
                    Logger.ds("After jump ID: " + toChapter);
                    listener.onJumpChapter(toChapter);
                    dismiss();
                }
                break;
            }
            case R.id.debug_on_off: {
                if (null != listener) {
                    // The label is recomputed from AppConfig.fastMode after the call, so it
                    // changes only if the listener changed the flag.
                    listener.onDebugToggle(AppConfig.fastMode);
                    views.debugToggleText.setTextColor(!AppConfig.fastMode ? Color.BLACK : Color.RED);
                    views.debugToggleText.setText(AppConfig.fastMode ? "极速模式关" : "极速模式开");
                }
                break;
            }
            case R.id.show_game_info: {
                if (null != listener) {
                    listener.onShowGameInfo();
                }
                break;
            }
            case R.id.save_share_toggle:
                if (null != listener) {
                    // Same pattern as fast mode: the label follows AppConfig.saveNeedsShare as it
                    // stands after the listener returns.
                    listener.onSaveShareToggle(AppConfig.saveNeedsShare);
                    views.saveShareToggleText.setText(AppConfig.saveNeedsShare ? "保存需要分享-关" : "保存需要分享-开");
                    views.saveShareToggleText.setTextColor(!AppConfig.saveNeedsShare ? Color.BLACK : Color.RED);
                }
                break;
        }
    }

    private void checkDevPassword(String passwordRaw) {
        if (TextUtils.isEmpty(passwordRaw)) {
        }
        // Exact match between the trimmed input and the first 15 characters of devPassHash, so
        // letter case must match too.
        boolean isPasswordCorrect = TextUtils.equals(devPassHash.substring(0, 15), passwordRaw);
        if (isPasswordCorrect) {
            // Success clears the stored failure count and swaps the password view for the tools
            // panel.
            PrefsStore.putInt("input_dev_pass_times", 0);
            views.passwordLayout.setVisibility(View.GONE);
            views.infoScrollView.setVisibility(View.VISIBLE);
        } else {
            ToastUtil.showToastShort("密码错误。。。");
            int passwordWrongTimes = PrefsStore.getInt("input_dev_pass_times", 0);

            passwordWrongTimes += 1;
            // The stored count is capped at 5, the same limit onClick checks, so repeated failures
            // cannot push it higher.
            passwordWrongTimes = passwordWrongTimes > 5 ? 5 : passwordWrongTimes;
            PrefsStore.putInt("input_dev_pass_times", passwordWrongTimes);

            int leftPasswordTimes = 5 - passwordWrongTimes > 0 ? 5 - passwordWrongTimes : 0;

            // This failure text is set without the red highlight that showPopupWindow applies.
            views.hintText.setText("欢迎来到开发者工具\n请输入您的开发密码(剩余输入次数：" + leftPasswordTimes + "次)");
            views.passwordLayout.setVisibility(View.VISIBLE);
            views.infoScrollView.setVisibility(View.GONE);
        }

    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_dev_tool);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_container);
    }
}
