/*
 * Crops an image whose URI arrives in the "photouri" extra and hands the result back to the
 * caller. onCreate checks the extra, sets the layout and passes the URI to the CropIwaView. The
 * title bar's right button and the back key both call cropAndSave, which writes a JPEG into the
 * app cache directory and finishes from either the save listener or the error listener. finish is
 * where croppedUri and errorMessage are packed into a RESULT_OK intent, so every exit reports
 * through these two fields, the empty-URI exit included.
 */
package com.branetix.extramessage.bili.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.util.FileUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.steelkiwi.cropiwa.CropIwaView;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.File;

/**
 * 用于裁剪图片
 */

public class CropPhotoActivity extends BaseActivity {

  /**
   * Stays as read from the intent; loadPhoto parses it into the URI shown by the crop view.
   */
  String photoUri;
  String croppedUri;
  String errorMessage;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 获取需要裁剪的图片地址
    photoUri = getIntent().getStringExtra("photouri");
    // With no source URI the activity closes before any layout is set, and croppedUri is still
    // null, so the caller gets a null crop URI and this message.
    if (TextUtils.isEmpty(photoUri)) {
      errorMessage = "origin photo is null";
      finish();
      return;
    }
    // The layout must be set before initViews, because CropViewHolder looks up the crop view
    // in it.
    setContentView(R.layout.activity_crop);
    initViews();
  }

  private CropViewHolder viewHolder;

  private void initViews() {
    // 初始化视图和标题栏
    viewHolder = new CropViewHolder();
    showTitle(StringUtil.getResourceString(R.string.action_crop_photo));
    setTitleBarMode(18);
    titleBar.setRightText(R.string.action_ok);
    titleBar.setShowRightIcon(false);

    loadPhoto();
  }

  /**
   * 装载CropViewHolder,以便使用
   */
  private class CropViewHolder {

    public CropViewHolder() {
      cropView = (CropIwaView) findViewById(R.id.crop);
    }

    // 裁剪view
    public CropIwaView cropView;
  }

  private void loadPhoto() {
    viewHolder.cropView.setImageUri(Uri.parse(photoUri));
  }

  @Override
  public void onFirstButtonClick() {
    cropAndSave();
  }

  @Override
  public void onBackPressed() {
    cropAndSave();
  }

  /**
   * The back key also lands here, so leaving this screen always attempts a crop rather than
   * cancelling. The current time in milliseconds in the file name gives each call its own cache
   * file.
   */
  private void cropAndSave() {
    long cuurentMills = System.currentTimeMillis();
    croppedUri =
        (FileUtil.checkFileSeparator(EXmsgApp.getInstance().getCachePath()) + "temp_fromCrop_"
            + cuurentMills + ".jpg");
    File saveFile = new File(croppedUri);
    Uri saveUri = Uri.fromFile(saveFile);
    Logger.getInstance().info("CropPhotoActivity", croppedUri);
    // 配置裁剪
    CropIwaSaveConfig cropConfig = new CropIwaSaveConfig.Builder(saveUri)
        .setCompressFormat(Bitmap.CompressFormat.JPEG)
        .setQuality(80)
        .build();
    // 保存监听器
    viewHolder.cropView.setCropSaveCompleteListener(new CropIwaView.CropSaveCompleteListener() {
      @Override
      public void onCroppedRegionSaved(Uri uri) {
        // croppedUri starts out as the planned file path and is replaced here by the URI string
        // the crop view reports, which is what finish sends back.
        croppedUri = uri.toString();
        finish();
      }
    });
    // 错误监听器
    viewHolder.cropView.setErrorListener(new CropIwaView.ErrorListener() {
      @Override
      public void onError(Throwable e) {
        // The message is stored and the activity closes, so the caller gets a null crop URI and
        // this error text.
        errorMessage = e.getMessage();
        croppedUri = null;
        finish();
      }
    });
    // 执行
    viewHolder.cropView.crop(cropConfig);
  }

  @Override
  public void finish() {
    Intent intent = new Intent();
    intent.putExtra("cropPhotoUri", croppedUri);
    intent.putExtra("cropError", errorMessage);
    // RESULT_OK is set on every path, so the caller has to read "cropPhotoUri" and "cropError" to
    // tell success from failure.
    setResult(RESULT_OK, intent);
    super.finish();
  }

}
