/*
 * Lists the gift codes for one story chapter, given by the "storyid" extra, and copies an unused
 * code to the clipboard as a ready-to-send message. onCreate maps the raw id to a chapter name and
 * a title prefix, builds the views and then fires a GiftTicketListRequest. The request callbacks
 * swap a loading view with the list and pass the result to showGiftCodes. That method creates the
 * adapter on the first call and only replaces its data afterwards. The exchange link opens the
 * exchange screen only for a logged-in player; otherwise it first runs an SDK login popup.
 */
package com.branetix.extramessage.bili.gift;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseRecyclerAdapter;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseViewHolder;
import com.branetix.extramessage.bili.base.baserecycleradapter.OnItemClickListener;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.helper.MaterialDialog;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.model.GiftTicketInfo;
import com.branetix.extramessage.bili.request.GiftTicketListRequest;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.LoadingView;
import com.branetix.extramessage.bili.widget.MaterialDesignDialogView;
import com.branetix.extramessage.bili.widget.popup.PopupLogin;

import java.util.ArrayList;
import java.util.List;

public class GiftCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView ruleView;
    private ImageView backgroundView;
    private RecyclerView recyclerView;

    private TextView exchangeView;

    /**
     * Chapter label inserted into the copied message; it falls back to the raw story id for
     * unknown ids.
     */
    private String chapterName;
    /**
     * Title text prefix, ending with "·" for known ids; it is the raw id itself otherwise.
     */
    private String chapterPrefix;
    private LoadingView loadingView;

    private GiftCodeAdapter adapter;
    /**
     * Unmodified story id, kept because chapterPrefix is overwritten below; it is sent to the
     * server and decides the value in copyGiftCode.
     */
    private String storyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_code);
        chapterPrefix = getIntent().getStringExtra("storyid");
        // Copied before the mapping below, which replaces chapterPrefix with display text.
        storyId = chapterPrefix;
        chapterName = chapterPrefix;

        // Example: "2.1" sets chapterName to the chapter 2 extra label and chapterPrefix to the
        // game_chapter_extra2_1 string plus "·". An id such as "6" matches no branch and keeps the
        // raw "6" for both, with no separator.
        if (TextUtils.equals("1.1", chapterPrefix)) {
            chapterName = "第1章番外篇";
            chapterPrefix = StringUtil.getResourceString(R.string.game_chapter_extra1_1) + "·";
        } else if (TextUtils.equals("2.1", chapterPrefix)) {
            chapterName = "第2章番外篇";
            chapterPrefix = StringUtil.getResourceString(R.string.game_chapter_extra2_1) + "·";
        } else if (TextUtils.equals("1", chapterPrefix)) {
            chapterName = "第1章";
            chapterPrefix = StringUtil.getResourceString(R.string.game_chapter_1) + "·";
        } else if (TextUtils.equals("2", chapterPrefix)) {
            chapterName = "第2章";
            chapterPrefix = StringUtil.getResourceString(R.string.game_chapter_2) + "·";
        } else if (TextUtils.equals("3", chapterPrefix)) {
            chapterName = "第3章";
            chapterPrefix = StringUtil.getResourceString(R.string.game_chapter_3) + "·";
        } else if (TextUtils.equals("4", chapterPrefix)) {
            chapterName = "第4章";
            chapterPrefix = StringUtil.getResourceString(R.string.game_chapter_4) + "·";
        } else if (TextUtils.equals("5", chapterPrefix)) {
            chapterName = "第5章";
            chapterPrefix = StringUtil.getResourceString(R.string.game_chapter_5) + "·";
        }

        initViews();

        // Runs after initViews because the response callbacks touch loadingView and recyclerView,
        // which must already be looked up.
        loadGiftCodes();
    }

    private void initViews() {
        // The title is formatted from chapterPrefix, so it must follow the id mapping in onCreate.
        showTitle(StringUtil.getResourceStringAndFormat(R.string.title_giftcode, chapterPrefix));
        setTitleBarMode(17);
        recyclerView = (RecyclerView) findViewById(R.id.rv_code_content);
        backgroundView = (ImageView) findViewById(R.id.iv_background);
        ruleView = (TextView) findViewById(R.id.tv_ticket_rule);
        loadingView = (LoadingView) findViewById(R.id.loading);

        exchangeView = (TextView) findViewById(R.id.tv_ticket_exchange);

        ruleView.setOnClickListener(this);
        exchangeView.setOnClickListener(this);

        setStoryImage(backgroundView);
    }

    private void loadGiftCodes() {
        GiftTicketListRequest listRequest = new GiftTicketListRequest(storyId);
        // onStart shows the spinner, and onFailure, onStop and onSuccess each hide it, so the list
        // is visible again however the request ends.
        ResponseListener.SimpleResponseListener listener = new ResponseListener.SimpleResponseListener() {

            @Override
            public void onStart(ApiResponse apiResponse) {
                showLoading();
            }

            @Override
            public void onFailure(ApiResponse response) {
                hideLoading();
            }

            @Override
            public void onStop(ApiResponse response) {
                hideLoading();
            }

            @Override
            public void onSuccess(ApiResponse response) {
                Logger.ds("礼品码列表: " + response.getRawBody());
                hideLoading();
                try {
                    List<GiftTicketInfo> datas = response.getDataList();
                    // A null or empty result is replaced by a fresh empty list, so the adapter
                    // still receives a list and clears any old rows.
                    if (!ToolUtil.isListEmpty(datas)) {
                        showGiftCodes(datas);
                    } else {
                        showGiftCodes(new ArrayList<GiftTicketInfo>());
                    }
                } catch (Exception e) {
                    // Any parse or cast failure is logged, and the list is updated with no data.
                    showGiftCodes((List<GiftTicketInfo>) null);
                    Logger.getInstance().error(e);
                }
            }

        };
        listRequest.setListener(listener);
        listRequest.get();
    }

    private void showLoading() {
        loadingView.start();
        loadingView.setVisibility(View.VISIBLE);

        // The spinner and the list are shown exclusively; hideLoading reverses both.
        recyclerView.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingView.stop();
        loadingView.setVisibility(View.GONE);

        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showGiftCodes(List<GiftTicketInfo> giftCodes) {
        // The first response creates the adapter, click listener and layout manager; later
        // responses only swap the data, keeping the same adapter instance.
        if (adapter == null) {
            adapter = new GiftCodeAdapter(this, giftCodes);
            adapter.setOnRecyclerViewItemClickListener(new OnItemClickListener<GiftTicketInfo>() {
                @Override
                public void onItemClick(View view, int position, GiftTicketInfo info) {
                    // Used codes are shown greyed out by bindData, and taps on them are ignored
                    // here.
                    if (!info.isHasUsed()) {
                        copyGiftCode(info);
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateData(giftCodes);
        }
    }

    private void copyGiftCode(GiftTicketInfo info) {
       if (info != null) {
            String code = info.getCode();
            // Extra chapters have a lower value
            int count = 6;
            switch (storyId) {
                case "1.1":
                case "2.1":
                    count = 3;
                    break;
                default:
                    break;
            }
            // Placeholders take the count (%1$d), the chapter name (%2$s) and the code (%3$s), and
            // the template also carries the redemption address.
            String content = StringUtil.getResourceStringAndFormat("赠送价值￥%1$d元的异次元通讯[%2$s]的章节给您，兑换礼品码是：%3$s 。\n免费兑换地址：http://redeem.example",
                    count, chapterName, code);

            Logger.ds("礼品码: " + code);

            // The clipboard is filled first, and the dialog then shows the same text as
            // confirmation of what was copied.
            ToolUtil.copyToClipboard("==w", content);

           MaterialDialog.create(this, StringUtil.getResourceString(R.string.action_copy_success),
                   content, 1,
                   new MaterialDesignDialogView.DialogPositiveListener() {
                       @Override
                       public boolean onPositiveClick() {
                           return true;
                       }
                   }).showSafely();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ticket_rule:
                ActivityLauncher.startToGiftCodeRuleActivity(this);
                break;
            case R.id.tv_ticket_exchange:
                // Exchanging needs a logged-in player; otherwise the login popup runs and opens
                // the exchange screen itself on success.
                if (GameManager.INSTANCE.getLocalPlayerInfo().hasLogin()) {
                    ActivityLauncher.startToGiftCodeExchangeActivity(this);
                } else {
                    showLoginPopup();
                }
                break;
            default:
                break;
        }
    }

    private void showLoginPopup() {
        final PopupLogin popupLogin = new PopupLogin(this);
        popupLogin.setCallback(new PopupLogin.LoginCallback() {
            @Override
            public void onSuccess() {
                // The popup is dismissed before the new activity starts, so it does not linger
                // over this screen.
                popupLogin.dismiss();
                ActivityLauncher.startToGiftCodeExchangeActivity(GiftCodeActivity.this);
            }

            @Override
            public void onFailure() {

            }
        });
        popupLogin.loginWithSdk();
    }

    /**
     * Adapter with a single view type, so every row inflates item_gift_code and is bound by
     * GiftCodeViewHolder.
     */
    private class GiftCodeAdapter extends BaseRecyclerAdapter {


        public GiftCodeAdapter(@NonNull Context context, @NonNull List<GiftTicketInfo> dataList) {
            super(context, dataList);
        }

        /**
         * Always 0, matching the single layout returned by getLayoutResId.
         */
        protected int resolveViewType(int position, @NonNull GiftTicketInfo data) {
            return 0;
        }

        @Override
        protected int getViewType(int position, @NonNull Object data) {
            return resolveViewType(position, (GiftTicketInfo) data);
        }

        @Override
        protected int getLayoutResId(int viewType) {
            return R.layout.item_gift_code;
        }

        @Override
        protected BaseViewHolder getViewHolder(View view, int viewType) {
            return new GiftCodeViewHolder(view, viewType);
        }

        private class GiftCodeViewHolder extends BaseViewHolder {

            TextView contentText;

            public GiftCodeViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                // The content view is looked up once per holder and reused on each bind.
                contentText = (TextView) findViewById(R.id.tv_gift_code_content);
            }

            @Override
            public void onBindData(Object data, int position) {
                bindData((GiftTicketInfo) data, position);
            }

            public void bindData(GiftTicketInfo info, int position) {
                String code, content;
                // Both branches set the text colour explicitly because holders are recycled;
                // otherwise a row reused after a used code would stay grey.
                if (info.isHasUsed()) {
                    Logger.ds("已经使用过的: " + info.getCode());
                    String append = StringUtil.getResourceString(R.string.gift_code_hasused);
                    code = "礼品码：";
                    // A used code gets the gift_code_hasused suffix appended after the code.
                    content = code + info.getCode() + append;
                    contentText.setTextColor(UIHelper.getResourceColor(R.color.gray));
                } else {
                    Logger.ds(">> 没使用过的: " + info.getCode());
                    code = "礼品码：";
                    content = code + info.getCode();
                    contentText.setTextColor(Color.BLACK);
                }
                contentText.setText(content);
            }

        }

    }
}
