/*
 * Shows a dialog-styled activity that acts as either an update prompt or a settings prompt, chosen
 * by the "type" string inside the "bundle" intent extra. onCreate binds the views, records the
 * mode in currentType, and fills the title and body from the same bundle. Clicks on the two
 * buttons are routed by mode to one of two static listeners, and then the activity finishes.
 * Callers must install those listeners through the static setters before the user can tap. Back
 * presses are swallowed, so the buttons are the only way to close it.
 */
package com.branetix.extramessage.bili.helper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.ToolUtil;

public class DialogActivityHelper extends AppCompatActivity {
   /**
    * Holds 0 for update, 1 for settings and -1 otherwise. -1 covers a missing bundle and an
    * unrecognised type; in that case button clicks do nothing and the activity stays open.
    */
   private int currentType = -1;   //用来记录当前的界面是更新弹窗还是设置弹窗

   @BindView(R.id.tv_title_version)
   TextView tvTitleVersion;

   @BindView(R.id.tv_content_update)
   TextView tvContentUpdate;

   @BindView(R.id.tv_cancel)
   TextView tvCancel;

   @BindView(R.id.tv_update)
   TextView tvUpdate;

   @BindView(R.id.rl_selection)
   RelativeLayout rlSelection;

   /**
    * Static, so a listener set before the activity starts is seen by it and stays set after it
    * finishes. It must be non-null whenever an update-mode button can be clicked, because the
    * handler calls it directly.
    */
   public static UpdateDialogListener updateListener;

   /**
    * Same static lifetime as updateListener. It is used only when currentType is 1.
    */
   public static SettingsDialogListener settingsListener;


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_dialog_helper);

      ButterKnife.bind(this);

      Bundle bundle = getIntent().getBundleExtra("bundle");
      // Without a bundle, the title and body keep the layout's text and currentType stays -1, so
      // neither button responds.
      if (bundle == null) {
         Logger.d("onCreate: bundle 为空");
      } else {
         // Only the settings mode relabels the confirm button. Update mode keeps the layout's own
         // label.
         switch (ToolUtil.getTypeByActDialog(bundle.getString("type"))) {
            case 0: // 更新弹窗
               currentType = 0;
               break;
            case 1: // 设置弹窗
               currentType = 1;
               tvUpdate.setText("去设置");
               break;
            default:
               Logger.d("onCreate: default: -1");
               currentType = -1;
               break;
         }

         String title = bundle.getString("title");
         String contentUpdate = bundle.getString("content");

         tvTitleVersion.setText(title);
         tvContentUpdate.setText(contentUpdate);
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   @OnClick({
         R.id.tv_cancel, R.id.tv_update
   })
   public void onViewClicked(View view) {
      // The outer switch picks the button and the inner one picks the mode. finish() is reached
      // only for modes 0 and 1, after the listener has run.
      switch (view.getId()) {
         case R.id.tv_cancel:
            switch (currentType) {
               case 0:
                  updateListener.onCancelClick();
                  finish();
                  break;
               case 1:
                  Logger.d("onViewClicked: 取消设置悬浮窗");
                  settingsListener.onCancelClick();
                  finish();
                  break;
            }
            break;
         case R.id.tv_update:
            switch (currentType) {
               case 0:
                  // The toast is shown before the listener is called, so it appears even if the
                  // listener starts another screen.
                  ToastUtil.showToast("快点去更新~\\(≧▽≦)/~啦啦啦", 1500);
                  updateListener.onUpdateClick();
                  finish();
                  break;
               case 1:
                  settingsListener.onSettingsClick();
                  finish();
                  break;
            }
            break;
      }
   }

   @Override
   public void onBackPressed() {
      Logger.d("onBackPressed: 不继承");
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      switch (event.getAction()) {
         case MotionEvent.ACTION_CANCEL:
            Logger.d("onTouchEvent: ACTION_CANCEL");
            break;
      }
      return super.onTouchEvent(event);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return super.onKeyDown(keyCode, event);
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      Logger.d("onNewIntent: ");
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Logger.d("onActivityResult: requestCode: " + requestCode
            + "\t\t\tresultCode: " + resultCode);
   }

   /**
    * Replaces any earlier listener for all later dialogs, since the field is shared by every
    * instance.
    */
   public static void setUpdateListener(UpdateDialogListener updateListener) {
      DialogActivityHelper.updateListener = updateListener;
   }

   public static void setSettingsListener(SettingsDialogListener settingsListener) {
      DialogActivityHelper.settingsListener = settingsListener;
   }

   public interface UpdateDialogListener {
      void onCancelClick();
      void onUpdateClick();
   }

   public interface SettingsDialogListener {
      void onCancelClick();
      void onSettingsClick();
   }
}
