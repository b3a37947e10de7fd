/*
 * Picks which tip dialog to show from a remaining play time in milliseconds, and clears that time
 * and the text when the dialog is confirmed. Callers set the remaining time before calling
 * showTimeDialog.
 */
package com.branetix.extramessage.bili.manager;

import android.app.Activity;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.helper.MaterialDialog;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.widget.MaterialDesignDialogView;

class TimeCheckHelper {
    private String text;

    //剩余毫秒数
    private long remainingMillis = -1L;

    /**
     * 提示用户可玩时间检测结果
     */
    void showTimeDialog(Activity activity, boolean fromSimulator) {
        String title = StringUtil.getResourceString(R.string.dialog_tips);
        String content;

        final int DIALOG_TYPE_NORMAL = 0;
        final int DIALOG_TYPE_TIMECHECK = 1;
        int dialogtype;

        // At or below 5 hours, including the unset value -1, the time-check dialog with the
        // valid-time text is chosen; above that, the normal dialog with the invalid-time text is
        // shown.
        if (remainingMillis <= 5 * 60 * 60 * 1000) {//18000000ms = 5h
            dialogtype = DIALOG_TYPE_TIMECHECK;
            content = StringUtil.getResourceString(R.string.dialog_time_check_valided);

            if (fromSimulator) {
                content = StringUtil.getResourceStringAndFormat(R.string.dialog_time_check_valided_format, formatTime(remainingMillis));
            }

        } else {
            dialogtype = DIALOG_TYPE_NORMAL;
            content = StringUtil.getResourceString(R.string.dialog_time_check_invalided);
        }

        // The two cases differ only in the type argument, 0 or 1, passed to MaterialDialog.create;
        // both listeners reset state and return true on the positive click.
        switch (dialogtype) {
            case DIALOG_TYPE_NORMAL:
                MaterialDialog.create(activity, title, content, 0,
                        new MaterialDesignDialogView.DialogPositiveListener() {
                            @Override
                            public boolean onPositiveClick() {
                                reset();

                                return true;
                            }
                        }).showSafely();
                break;
            case DIALOG_TYPE_TIMECHECK:
                MaterialDialog.create(activity, title, content, 1,
                        new MaterialDesignDialogView.DialogPositiveListener() {
                            @Override
                            public boolean onPositiveClick() {
                                reset();

                                return true;
                            }
                        }).showSafely();
                break;
        }
    }

    private Object formatTime(long remainingMillis) {
        System.currentTimeMillis();

        return null;
    }

    /**
     * Restores -1 and null, so a later dialog shown without a new setRemainingMillis takes the
     * 5-hour branch.
     */
    private void reset() {
        remainingMillis = -1;
        text = null;
    }

    void setText(String text) {
        this.text = text;
    }

    void setRemainingMillis(long remainingMillis) {
        this.remainingMillis = remainingMillis;
    }

    long getRemainingMillis() {
        return remainingMillis;
    }
}
