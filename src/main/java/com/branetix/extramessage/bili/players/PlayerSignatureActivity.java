/*
 * Edits the player's signature and returns it to the caller under the "signature" extra. The
 * original comes in the "source_signature" extra and is preloaded into the field. Save trims the
 * input and records it only if it differs from the original; finish then sets RESULT_OK. An empty
 * or unchanged value produces no result. A text watcher trims input that grows past 50 characters.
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
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.SwitchActivityTransitionUtil;

/**
 * 修改个性签名界面
 */
public class PlayerSignatureActivity extends BaseActivity {

    private EditText editText;
    /**
     * Null unless save found a change; finish treats null and empty alike as no change.
     */
    private String newSignature;
    private String originalSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_signature);
        originalSignature = getIntent().getStringExtra("source_signature");
        initViews();
    }

    private void initViews() {
        setTitleBarMode(19);
        showTitle(StringUtil.getResourceString(R.string.edit_signature));
        titleBar.setShowRightIcon(false);
        titleBar.setRightText(StringUtil.getResourceString(R.string.action_save));
        titleBar.setRightRoundImageViewVisible2(false);
        editText = (EditText) findViewById(R.id.et_content);
        // Unlike the nickname screen, the original text is loaded into the field, so save with no
        // typing returns nothing.
        editText.setText(originalSignature);
        editText.addTextChangedListener(textWatcher);
        setStoryImage((ImageView) findViewById(R.id.iv_background));
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
    }

    @Override
    public void onFirstButtonClick() {
        String originInput = editText.getText().toString().trim();
        // Clearing the field sets newSignature to "", which finish ignores, so an emptied
        // signature never reaches the caller.
        if (!TextUtils.equals(originInput, originalSignature)) {
            newSignature = originInput;
            Logger.ds("前后个性签名不一致...");
        }
        finish();
    }

    /* 如果前后发生了改动，就将信息传送过去 */
    @Override
    public void finish() {
        Logger.ds("result: " + newSignature);
        if (StringUtil.noEmpty(newSignature)) {
            Intent intent = new Intent();
            intent.putExtra("signature", newSignature);
            Logger.ds("设置资料请求回调修改个性签名...");
            setResult(RESULT_OK, intent);
        } else {
            Logger.ds("个性签名为空");
        }
        super.finish();
        SwitchActivityTransitionUtil.transitionHorizontalOnFinish(this);
    }

    /**
     * Same limiter as the nickname screen, with 50 characters: when temp is over 50, the character
     * before the cursor, plus any selection, is removed. Example: temp at 51 characters with the
     * cursor at 51 deletes the range 50–51 and puts the cursor at 50.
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
            editStart = PlayerSignatureActivity.this.editText.getSelectionStart();
            editEnd = PlayerSignatureActivity.this.editText.getSelectionEnd();
            if (temp.length() > 50) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart - 1;
                editText.setText(s);
                editText.setSelection(tempSelection);
            }
        }
    };
}
