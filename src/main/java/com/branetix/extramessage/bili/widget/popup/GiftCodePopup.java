/*
 * Shows the outcome of a gift code exchange in a dialog with a title, a message and an OK button
 * that closes it. showFailure puts the failure title over the given message. showResult reads a
 * result string that is either "false" or a story index. On success it sets the success title and
 * a message naming the unlocked chapter, hands UnlockManager.hasUnlocked(null) to TaskExecutor and
 * then shows the popup.
 */
package com.branetix.extramessage.bili.widget.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.manager.TaskExecutor;
import com.branetix.extramessage.bili.manager.UnlockManager;

import razerdp.basepopup.BasePopupWindow;

public class GiftCodePopup extends BasePopupWindow {

    private TextView titleView;
    private TextView contentView;
    private TextView okView;

    public GiftCodePopup(Activity context) {
        super(context);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        okView = (TextView) findViewById(R.id.ok);
    }

    @Override
    protected Animation initShowAnimation() {
        return getDefaultScaleAnimation();
    }

    @Override
    public View getClickToDismissView() {
        return findViewById(R.id.ok);
    }


    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_dialog);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_content);
    }

    public void showFailure(String errorMsg) {
        titleView.setText(R.string.gift_code_exchange_failed);
        contentView.setText(errorMsg);
        super.showPopupWindow();
    }

    public void showResult(String storyIndex) {
        String unlock = storyIndex;
        // The literal "false" marks a failed exchange. The popup then shows that same word as its
        // message and returns before any unlock check is queued.
        if (TextUtils.equals(storyIndex, "false")) {
            titleView.setText(R.string.gift_code_exchange_failed);
            contentView.setText(unlock);
            super.showPopupWindow();
            return;
        } else {
            // Indexes "1" to "7" are replaced by a fixed chapter label. Any other value keeps its
            // raw text, so "9" yields a success message that names "9" itself.
            switch (storyIndex) {
                case "1":
                    unlock = "第1章";
                    break;
                case "2":
                    unlock = "第1章番外篇";
                    break;
                case "3":
                    unlock = "第2章";
                    break;
                case "4":
                    unlock = "第2章番外篇";
                    break;
                case "5":
                    unlock = "第3章";
                    break;
                case "6":
                    unlock = "第4章";
                    break;
                case "7":
                    unlock = "第5章";
                    break;
            }
            titleView.setText(R.string.gift_code_exchange_success);
            contentView.setText("恭喜你解锁了" + unlock + "!");
        }
        // Reached only on the success path. The unlock check is handed to TaskExecutor, and the
        // popup is shown as soon as that call returns.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UnlockManager.hasUnlocked(null);
            }
        });
        super.showPopupWindow();
    }
}
