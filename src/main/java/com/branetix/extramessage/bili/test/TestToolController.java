/*
 * Drives one shared popup through a fixed sequence of screens: an optional backup with a loading
 * state, then the update log, then the archive repair notice. Each step rewrites the popup's title
 * and content and rebinds the positive button, so a tap moves to the next step. The last step ends
 * the flow through the Callback on either button, and only the negative button also stores a
 * preference.
 */
package com.branetix.extramessage.bili.test;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.manager.BackupManager;
import com.branetix.extramessage.bili.util.StringUtil;

public class TestToolController {

    private TestToolPopup popup;
    private Callback listener;

    public TestToolController(Activity context, Callback listener) {
        popup = new TestToolPopup(context);
        this.listener = listener;
    }

    /**
     * Switches the popup to loading before the backup starts. Both outcomes clear loading and use
     * the async setters, which post to the UI thread in the order issued, so the result text lands
     * after the loading toggle.
     */
    final void startBackup() {
        BackupManager backupManager = new BackupManager();
        popup.setLoading(true);
        backupManager.backupAll(new BackupManager.BackupCallback() {
            @Override
            public void onBackupSuccess() {
                popup.setLoading(false);
                popup.setTitle("备份成功", true);
                popup.setContent(StringUtil.highLightKeyWord("'恢复备份'", Color.RED,
                        "如果您更新后发现存档有问题，" + "您可以卸载当前版本" +
                                "然后下载旧版本的异次元通讯并启动时选择'恢复备份'哦"), true);
                popup.setPositiveText("下一项", true);
            }

            @Override
            public void onBackupFailure() {
                popup.setLoading(false);
                popup.setTitle("备份失败", true);
                popup.setContent(StringUtil.highLightKeyWord("'恢复备份'", Color.RED,
                        "将会保留原来游戏的数据备份。如果您更新后发现存档有问题，" + "您可以卸载当前版本" +
                                "然后下载旧版本的异次元通讯并启动时选择'恢复备份'哦"), true);

                popup.setPositiveText("下一项", true);
            }
        });
        // Bound as soon as backupAll returns rather than inside the outcome handlers, so this tap
        // target is already live while the backup runs.
        popup.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateLog();
            }
        });
    }

    final void showUpdateLog() {
        popup.setTitle("更新内容(内测版 v1)");
        popup.setContent(StringUtil.highLightKeyWord("您可以在设置页面→语言设置进行语言的切换哦。", Color.RED,
                "更新内容：\n\n" +
                "  1." +
                "底层全面优化，解决旧版本存在的奇奇怪怪的问题。如果遇到更新后的问题，请尽快通过内测群反馈给程序员~\n\n" +

                "2.更新语言支持，当前版本包括【简体中文】、【繁体中文】、【日文】（仅对白）\n" +
                "  您可以在设置页面→语言设置进行语言的切换哦。\n\n" +

                "3.即时存档功能（未开放）"));
        popup.show(new TestToolPopup.ActionCallback() {
        });
        popup.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showArchiveRepair();
            }
        });
    }

    /**
     * Both buttons close the popup and notify the listener if one was given; the listener may be
     * null.
     */
    private void showArchiveRepair() {
        popup.setTitle("存档修复");
        popup.setContent(StringUtil.highLightKeyWord("'恢复备份'", Color.RED,
                "如果您更新后发现存档有问题，" + "您可以卸载当前版本" +
                        "然后下载旧版本的异次元通讯并启动时选择'恢复备份'哦"), true);
        popup.show(new TestToolPopup.ActionCallback() {
        });
        popup.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                popup.dismiss();
            }
        });
        popup.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the negative path writes showTestTips as false before confirming, so
                // choosing it turns the tips off, while the positive path leaves the stored value
                // as it is.
                PrefsStore.putBoolean("showTestTips", false);
                if (listener != null) {
                    listener.onConfirm();
                }
                popup.dismiss();
            }
        });
    }

    public interface Callback {
        void onConfirm();
    }
}
