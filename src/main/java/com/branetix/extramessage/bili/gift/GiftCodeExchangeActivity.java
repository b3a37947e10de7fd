/*
 * Redeems a gift code that the user types in or pastes with a long press. exchangeCode trims the
 * input, rejects empty text with a toast and otherwise posts a GiftCodeExchangeRequest. Its
 * listener hides the exchange button while the request runs and sends every outcome to a
 * GiftCodePopup. A result other than "false" sets the "needRestoreByTicket" preference before the
 * result is shown.
 */
package com.branetix.extramessage.bili.gift;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.request.GiftCodeExchangeRequest;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.widget.LoadingView;
import com.branetix.extramessage.bili.widget.popup.GiftCodePopup;

public class GiftCodeExchangeActivity extends BaseActivity {

    private ImageView backgroundView;

    private EditText codeInput;

    private TextView ruleView;
    private TextView exchangeView;
    private LoadingView loadingView;

    /**
     * A single popup, created in initViews, is reused for both failure messages and results.
     */
    private GiftCodePopup messagePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_exchange_code);

        initViews();
    }

    private void initViews() {
        showTitle(StringUtil.getResourceString(R.string.gift_code_exchange_title));
        setTitleBarMode(17);

        messagePopup = new GiftCodePopup(this);

        backgroundView = (ImageView) findViewById(R.id.iv_background);
        codeInput = (EditText) findViewById(R.id.ed_input);
        loadingView = (LoadingView) findViewById(R.id.loading);
        ruleView = (TextView) findViewById(R.id.tv_ticket_rule);
        exchangeView = (TextView) findViewById(R.id.tv_exchange_code);
        setStoryImage(backgroundView);

        // Long press pastes the clipboard content
        codeInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                codeInput.setText(ToolUtil.getClipboardText(GiftCodeExchangeActivity.this));
                return true;
            }
        });

        exchangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchangeCode();
            }
        });

        ruleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startToGiftCodeRuleActivity(GiftCodeExchangeActivity.this);
            }
        });
    }

    private void exchangeCode() {
        // Trimming makes input made only of whitespace count as empty, which is rejected with a
        // toast.
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToastShort(R.string.action_input_code);
        } else {
            GiftCodeExchangeRequest exchangeRequest = new GiftCodeExchangeRequest(code);
            ResponseListener.SimpleResponseListener listener = new ResponseListener.SimpleResponseListener() {

                @Override
                public void onStart(ApiResponse apiResponse) {
                    Logger.d("response开始兑换: " + apiResponse.getRawBody());
                    showLoading();
                }

                @Override
                public void onFailure(ApiResponse response) {
                    Logger.d("response兑换失败: " + response.getRawBody());
                    hideLoading();

                    messagePopup.showFailure(response.getMessage());
                }

                @Override
                public void onStop(ApiResponse response) {
                    Logger.d("response停止兑换: " + response.getRawBody());
                    hideLoading();
                }

                @Override
                public void onSuccess(ApiResponse response) {
                    Logger.ds("兑换码兑换-请求成功信息: " + response.getRawBody());
                    hideLoading();
                    try {
                        String result = (String) response.getData();
                        Logger.ds("result: " + result);
                        // Any result except "false" counts as redeemed and sets the preference. A
                        // "false" result shows the server message if there is one; with an empty
                        // message it falls through and shows the "false" result itself.
                        if (!result.equals("false")) {
                            PrefsStore.putBoolean("needRestoreByTicket", true);
                        } else {
                            if (StringUtil.noEmpty(response.getMessage())) {
                                messagePopup.showFailure(response.getMessage());
                                return;
                            }
                        }
                        messagePopup.showResult(result);
                    } catch (Exception e) {
                        // Any failure while reading the response, such as data that is not a
                        // String, shows a generic network-failure message.
                        messagePopup.showFailure("兑换失败，请检查网络连接并重新尝试。");
                        Logger.getInstance().error(e);
                    }
                }

            };
            exchangeRequest.setListener(listener);
            exchangeRequest.post();
        }
    }

    private void showLoading() {
        loadingView.start();
        loadingView.setVisibility(View.VISIBLE);
        // The exchange button is hidden while the spinner runs, so the same code cannot be
        // submitted again mid-request.
        exchangeView.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingView.stop();
        loadingView.setVisibility(View.GONE);
        exchangeView.setVisibility(View.VISIBLE);
    }
}
