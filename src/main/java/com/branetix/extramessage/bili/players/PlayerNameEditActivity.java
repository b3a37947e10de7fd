/*
 * Edits the player's nickname and returns it to the caller under the "nickname" extra. The
 * original name comes in the "source_nickname" extra and is shown only as the hint. Save trims the
 * input, rejects an empty value, and records it only if it differs. finish then sets RESULT_OK
 * with the new name, so an unchanged name returns no result. A text watcher trims input that grows
 * past 14 characters.
 */
package com.branetix.extramessage.bili.players;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.SwitchActivityTransitionUtil;
import com.branetix.extramessage.bili.util.ToastUtil;

/**
 * 修改昵称界面
 */
public class PlayerNameEditActivity extends BaseActivity {

    private EditText editText;
    /**
     * Stays null unless save saw a changed name; finish sends a result only when it is non-empty.
     */
    private String newNickname;
    private String originalNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_nickname_edit);
        originalNickname = getIntent().getStringExtra("source_nickname");
        initViews();
    }

    private void initViews() {
        setTitleBarMode(19);
        showTitle(StringUtil.getResourceString(R.string.edit_nick));
        titleBar.setShowRightIcon(false);
        titleBar.setRightText(StringUtil.getResourceString(R.string.action_save));
        titleBar.setRightRoundImageViewVisible2(false);
        editText = (EditText) findViewById(R.id.et_content);
        // The original name is only a hint, so the field starts empty and save needs typed text.
        editText.setHint(originalNickname);
        editText.addTextChangedListener(textWatcher);
        setStoryImage((ImageView) findViewById(R.id.iv_background));
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
    }

    @Override
    public void onFirstButtonClick() {
        String newName = editText.getText().toString().trim();
        /* 如果和以前一样的内容就不当做一个合法的事件了 */
        if (TextUtils.isEmpty(newName)) {
            ToastUtil.showToastShort(R.string.toast_nickname_not_empty);
        } else {
            // Typing the same name as before leaves newNickname null; finish sets no result and
            // the caller keeps its value.
            if (!TextUtils.equals(newName, originalNickname)) {
                newNickname = newName;
            }
            finish();
        }
    }

    /* 如果前后发生了改动，就将信息传送过去 */
    @Override
    public void finish() {
        if (StringUtil.noEmpty(newNickname)) {
            Intent intent = new Intent();
            intent.putExtra("nickname", newNickname);
            setResult(RESULT_OK, intent);
        }
        super.finish();
        SwitchActivityTransitionUtil.transitionHorizontalOnFinish(this);
    }

    /**
     * When temp's length is over 14, the character before the cursor, plus any selection, is
     * deleted and the cursor moved back one. Example: temp at 15 characters with the cursor at 15
     * deletes the range 14–15 and puts the cursor at 14.
     */
    TextWatcher textWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = PlayerNameEditActivity.this.editText.getSelectionStart();
            editEnd = PlayerNameEditActivity.this.editText.getSelectionEnd();
            if (temp.length() > 14) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart - 1;
                editText.setText(s);
                editText.setSelection(tempSelection);
            }
        }
    };
}
