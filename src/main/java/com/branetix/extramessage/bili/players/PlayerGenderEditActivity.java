/*
 * Lets the player choose male, female or unknown, and returns the choice only when it is saved.
 * The "source_gender" extra seeds the selection through updateGenderView, which each row's click
 * also calls, so the three check marks and the gender field always change together. The save
 * button sets saved and finishes, and finish then decides whether to attach a result.
 */
package com.branetix.extramessage.bili.players;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.SwitchActivityTransitionUtil;
import com.branetix.extramessage.bili.util.UIHelper;

/**
 * 用于在编辑中修改玩家的性别
 */

public class PlayerGenderEditActivity extends BaseActivity implements View.OnClickListener {

  private RelativeLayout maleLayout;
  private RelativeLayout unknownLayout;
  private RelativeLayout femaleLayout;
  private ImageView maleCheck;
  private ImageView unknownCheck;
  private ImageView femaleCheck;

  // 原始没有编辑前玩家选择的性别
  private String sourceGender;
  // 当前选择的性别
  private String gender;
  // 是否通过保存按钮结束
  private boolean saved;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_player_gender_edit);
    sourceGender = getIntent().getStringExtra("source_gender");
    initViews();
  }

  private void initViews() {
    setTitleBarMode(19);
    showTitle(StringUtil.getResourceString(R.string.edit_gender));
    titleBar.setShowRightIcon(false);
    titleBar.setRightText(StringUtil.getResourceString(R.string.action_save));
    titleBar.setRightRoundImageViewVisible2(false);
    maleLayout = (RelativeLayout) findViewById(R.id.layout_male);
    unknownLayout = (RelativeLayout) findViewById(R.id.layout_unknow);
    femaleLayout = (RelativeLayout) findViewById(R.id.layout_female);
    maleCheck = (ImageView) findViewById(R.id.iv_male_check);
    unknownCheck = (ImageView) findViewById(R.id.iv_unkow_check);
    femaleCheck = (ImageView) findViewById(R.id.iv_female_check);
    // 注册事件
    UIHelper.setViewsClickListener(this, maleLayout, unknownLayout, femaleLayout);
    // 设置背景图片
    ImageView backgroundImage = (ImageView) findViewById(R.id.iv_background);
    setStoryImage(backgroundImage);
    updateGenderView(sourceGender);
  }

  private void updateGenderView(String gender) {
    // All three marks are hidden first, so exactly one is visible after the branch below.
    UIHelper.setViewVisibility(View.INVISIBLE, maleCheck, unknownCheck, femaleCheck);
    if (TextUtils.equals(gender, "male")) {
      this.gender = "male";
      maleCheck.setVisibility(View.VISIBLE);
    } else if (TextUtils.equals(gender, "female")) {
      this.gender = "female";
      femaleCheck.setVisibility(View.VISIBLE);
    } else {
      this.gender = "none";
      unknownCheck.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.layout_male:
        updateGenderView("male");
        break;
      case R.id.layout_unknow:
        // The unknown row passes "none", the same value the fallback branch stores.
        updateGenderView("none");
        break;
      case R.id.layout_female:
        updateGenderView("female");
        break;
    }
  }

  @Override
  public void onBackClick() {
    super.onBackClick();
  }

  @Override
  public void onFirstButtonClick() {
    // Set before finish so that finish knows this exit came from saving; other exits leave it
    // false and return no data.
    saved = true;
    finish();
  }

  /**
   * Once the view is set up, gender always holds a value. Only a finish from the save button
   * returns RESULT_OK with the current choice.
   */
  @Override
  public void finish() {
    // 当玩家选择了性别，就返回所选的性别
    if (saved && StringUtil.noEmpty(gender)) {
      Intent data = new Intent();
      data.putExtra("gender", gender);
      setResult(RESULT_OK, data);
    }
    super.finish();
    // The transition runs after every finish, saved or not.
    SwitchActivityTransitionUtil.transitionHorizontalOnFinish(this);
  }

}
