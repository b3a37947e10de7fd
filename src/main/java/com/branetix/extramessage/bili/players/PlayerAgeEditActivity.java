/*
 * Lets the player pick a birth date on a DatePicker and returns that date together with the age it
 * implies. onCreate reads "source_birthday", initViews splits it into parts, and initDatePicker
 * turns those parts into the picker's starting date while recording today's date in the current*
 * fields. The date-change listener keeps the selected* fields in step with the picker, and the
 * save button compares them with today to compute the age. Months are held 0-based throughout, the
 * same as Calendar and DatePicker.
 */
package com.branetix.extramessage.bili.players;

import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.SwitchActivityTransitionUtil;
import com.branetix.extramessage.bili.util.ToastUtil;

import java.util.Calendar;

/**
 * 修改玩家的年龄
 */
public class PlayerAgeEditActivity extends BaseActivity {

  // 时间选择器
  private DatePicker datePicker;
  // 当前日期与选择的日期
  private int currentYear;
  private int currentMonth;
  private int currentDay;
  private int selectedYear;
  private int selectedMonth;
  private int selectedDay;

  // 原始没有修改前的生日时间
  private String birthday = "1995-1-1";
  /**
   * Stays null when the extra is empty, which makes initDatePicker open on today's date.
   */
  String[] birthdayParts;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_player_age_edit);
    birthday = getIntent().getStringExtra("source_birthday");
    initViews();
  }

  private void initViews() {
    setTitleBarMode(19);
    showTitle(StringUtil.getResourceString(R.string.edit_age));
    titleBar.setShowRightIcon(false);
    titleBar.setRightText(StringUtil.getResourceString(R.string.action_save));
    titleBar.setRightRoundImageViewVisible2(false);
    datePicker = (DatePicker) findViewById(R.id.dp_birthday);
    // 获取并显示已经存在的日期
    String birthday = this.birthday;
    if (StringUtil.noEmpty(birthday)) {
      // Expects "year-month-day" with a 1-based month, e.g. "1995-1-1" gives {"1995", "1", "1"}.
      // Fewer than three parts, or a non-number, throws in initDatePicker.
      birthdayParts = birthday.split("-");
    }
    // 设置背景图片
    ImageView backgroundImage = (ImageView) findViewById(R.id.iv_background);
    setStoryImage(backgroundImage);
    initDatePicker();
  }

  private void initDatePicker() {
    Calendar calendar = Calendar.getInstance();
    if (birthdayParts != null && birthdayParts.length > 0) {
      // A year part of "0" is treated as no birthday set, so the picker opens on today's date, the
      // same as when there are no parts.
      if (birthdayParts[0].equals("0")) {
        // 显示当前年月日
        selectedYear = currentYear = calendar.get(Calendar.YEAR);
        selectedMonth = currentMonth = calendar.get(Calendar.MONTH);
        selectedDay = currentDay = calendar.get(Calendar.DAY_OF_MONTH);
      } else {
        selectedYear = Integer.parseInt(birthdayParts[0].trim());
        // Subtract 1 because the stored month is 1-based while DatePicker takes a 0-based month; a
        // stored month of 3 opens on index 2.
        selectedMonth = Integer.parseInt(birthdayParts[1].trim()) - 1;
        selectedDay = Integer.parseInt(birthdayParts[2].trim());
        // Today's date is recorded in both branches because onFirstButtonClick measures the age
        // against it.
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
      }
    } else {
      // 显示当前年月日
      selectedYear = currentYear = calendar.get(Calendar.YEAR);
      selectedMonth = currentMonth = calendar.get(Calendar.MONTH);
      selectedDay = currentDay = calendar.get(Calendar.DAY_OF_MONTH);
    }
    datePicker.init(selectedYear, selectedMonth, selectedDay, new DatePicker.OnDateChangedListener() {
      @Override
      public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                int dayOfMonth) {
        Logger.getInstance().info("onDateChanged", "year:" + String.valueOf(year) + "--monthOfYear:"
            + String.valueOf(monthOfYear) + "---dayOfMonth:" + String.valueOf(dayOfMonth));
        // The selected fields always hold the picker's current date, so saving needs no further
        // read from the picker.
        selectedYear = year;
        selectedMonth = monthOfYear;
        selectedDay = dayOfMonth;
      }
    });
  }

  @Override
  public void onBackClick() {
    super.onBackClick();
  }

  @Override
  public void onFirstButtonClick() {
    // The year difference is reduced by one when today's month is before the chosen month, or when
    // the months match and today's day is before the chosen day. If the day and month are equal,
    // the age keeps the full difference. For example, a year difference of 20 with monthDiff -1
    // gives 19, while monthDiff 0 and dayDiff 0 gives 20.
    int age = currentYear - selectedYear;
    int monthDiff = currentMonth - selectedMonth;
    int dayDiff = currentDay - selectedDay;
    if (monthDiff <= 0) {
      if (monthDiff == 0) {
        if (dayDiff <= 0) {
          if (dayDiff != 0) {
            age = age - 1;
          }
        }
      } else {
        age = age - 1;
      }
    }
    // A negative age means the chosen date lies after today, so no result is set and the screen
    // stays open for another pick.
    if (age < 0) {
      ToastUtil.showToastShort(R.string.toast_input_time_invalid);
    } else {
      Intent data = new Intent();
      data.putExtra("age", String.valueOf(age));
      // The month goes back to 1-based so the string matches the format parsed in initViews.
      data.putExtra("birthday", selectedYear + "-" + String
          .valueOf(selectedMonth + 1) + "-" + selectedDay);
      setResult(RESULT_OK, data);
      finish();
    }
  }
  @Override
  public void finish() {
    // The horizontal exit transition runs after every finish, whether or not a result was set.
    super.finish();
    SwitchActivityTransitionUtil.transitionHorizontalOnFinish(this);
  }
}
