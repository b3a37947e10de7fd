/*
 * Takes one WeChat Pay request through the WeChat open SDK and confirms the result against the
 * app's server. The constructor registers the SDK with the configured key and subscribes this
 * object to the EventBus. startPay requires eight non-empty pay-info fields, an installed WeChat
 * and a high enough supported API level, then fills a PayReq and sends it while a progress dialog
 * shows. A WechatPayResultEvent triggers onEventMainThread, which queries the server with the
 * pending order's product id and trade number; the server's trade state decides success or
 * failure, after which the task unregisters itself.
 */
package com.branetix.extramessage.bili.pay;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.busevents.WechatPayResultEvent;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener.SimpleResponseListener;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.WepayNonCompeleteTable;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.helper.ProgressDialog2;
import com.branetix.extramessage.bili.manager.UmengManager;
import com.branetix.extramessage.bili.model.WeChatPayInfo;
import com.branetix.extramessage.bili.model.WechatOrderQueryResult;
import com.branetix.extramessage.bili.request.QueryWechatOrderRequest;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

class WechatPayTask {
    private IWXAPI wxApi;
    private WepayNonCompeleteTable pendingOrder;
    private EXMPayManager.PayResultListener listener;
    private ProgressDialog2 loadingDialog;
    private Activity activity;
    WechatPayTask(Activity activity) {
        // The same key is used to create the API and to register the app; wxApi must exist before
        // startPay, since the install check, the version check and sendReq all go through it.
        wxApi = WXAPIFactory.createWXAPI(activity, AppConfig.getWechatKey(), false);
        wxApi.registerApp(AppConfig.getWechatKey());
        this.activity = activity;
        // Guarded with isRegistered because EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void startPay(WeChatPayInfo weChatPayParam, WepayNonCompeleteTable entity3, @Nullable EXMPayManager.PayResultListener listener) {
        // Invalid info, no WeChat and a too-old WeChat each end with a toast and an unregister
        // before listener or pendingOrder are set, so the listener never hears of these cases.
        if (!isPayInfoValid(weChatPayParam)) {
            ToastUtil.showToastShort("参数非法");
            EventBus.getDefault().unregister(this);
            return;
        }
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.showToastShort("微信支付需要安装微信才能用哦~");
            EventBus.getDefault().unregister(this);
            return;
        }
        // 微信支付所需的最低SDK版本
        if (!(wxApi.getWXAppSupportAPI() >= 570425345)) {
            // Reached when getWXAppSupportAPI reports a value below the minimum named in the
            // comment above.
            ToastUtil.showToastShort("微信版本过低，暂时无法支持微信支付。");
            EventBus.getDefault().unregister(this);
            return;
        }
        this.listener = listener;
        showLoadingDialog(null);
        PayReq payReq = new PayReq();
        // Set before sendReq so the result handler has the product id and trade number it queries
        // with.
        this.pendingOrder = entity3;
        payReq.appId = weChatPayParam.getAppid();
        payReq.partnerId = weChatPayParam.getPartnerid();
        payReq.prepayId = weChatPayParam.getPrepayid();
        payReq.nonceStr = weChatPayParam.getNoncestr();
        payReq.timeStamp = weChatPayParam.getTimestamp();
        payReq.packageValue = weChatPayParam.getPackageValue();
        payReq.sign = weChatPayParam.getSign();
        payReq.extData = weChatPayParam.getExtData();
        // If checkArgs fails nothing is sent, so no result event follows; the dialog is closed.
        if (payReq.checkArgs()) {
            wxApi.sendReq(payReq);
            showLoadingDialog(null);
        } else {
            dismissLoadingDialog();
            ToastUtil.showToastShort("参数非法");
            EventBus.getDefault().unregister(this);
        }
    }

    private boolean isPayInfoValid(WeChatPayInfo weChatPayResult) {
        if (weChatPayResult == null) {
            return false;
        }
        // Trade_no is required here although it is not copied into PayReq; the later server query
        // takes its trade number from pendingOrder instead.
        return areAllNonEmpty(
                weChatPayResult.getAppid(),
                weChatPayResult.getNoncestr(),
                weChatPayResult.getPackageValue(),
                weChatPayResult.getPartnerid(),
                weChatPayResult.getPrepayid(),
                weChatPayResult.getSign(),
                weChatPayResult.getTimestamp(),
                weChatPayResult.getTrade_no());
    }

    /**
     * Stops at the first null or empty string; the flag starts false, so an empty argument list
     * also returns false, and ("a", "", "b") returns false after the second item.
     */
    private boolean areAllNonEmpty(String... strings) {
        boolean allNonEmpty = false;
        for (String string : strings) {
            allNonEmpty = !TextUtils.isEmpty(string);
            if (!allNonEmpty) {
                break;
            }
        }
        return allNonEmpty;
    }
    /**
     * The dialog is created once with the "opening WeChat pay" text; a non-empty msg replaces that
     * text, and show is skipped when already visible, so repeated calls keep a single dialog.
     */
    private void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog2.create(activity, StringUtil.getResourceString(R.string.dialog_opening_wepay), Gravity.CENTER, 0);
        }
        if (StringUtil.noEmpty(msg)) {
            loadingDialog.setMessage(msg);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Subscribe
    public void onEventMainThread(WechatPayResultEvent event) {
        dismissLoadingDialog();
        // The event's own data is not inspected; only pendingOrder, set in startPay, drives the
        // query.
        QueryWechatOrderRequest orderQueryRequest=new QueryWechatOrderRequest(pendingOrder.getProductid(), pendingOrder.getTradeno());
        orderQueryRequest.setListener(new SimpleResponseListener() {
            @Override
            public void onStart(ApiResponse response) {
                showLoadingDialog(StringUtil.getResourceString(R.string.dialog_checking_pay));
            }

            @Override
            public void onFailure(ApiResponse response) {
                dismissLoadingDialog();
                if (listener != null) {
                    listener.onPayFailure(StringUtil.getResourceString(R.string.dialog_pay_failed_no_network));
                }
                // A network failure also ends the task, so a later result event is not processed
                // against this stale order.
                EventBus.getDefault().unregister(WechatPayTask.this);
            }

            @Override
            public void onSuccess(ApiResponse response) {
                dismissLoadingDialog();
                WechatOrderQueryResult data = (WechatOrderQueryResult) response.getData();
                Logger.ds("微信支付交易号: " + data.getOut_trade_no());
                // Only the exact state SUCCESS deletes the unfinished-order row and passes the
                // server's out_trade_no to the listener.
                if (TextUtils.equals(data.getTrade_state(), "SUCCESS")) {
                    DatabaseController.getInstance().deleteWepayNonCompelete(data.getOut_trade_no());
                    if (listener != null) {
                        listener.onPaySuccess(data.getOut_trade_no());
                    }
                } else {
                    // Only NOTPAY is reported to UmengManager as a cancelled payment, keyed by the
                    // normalized product id; every other non-success state goes straight to the
                    // failure message with that state formatted into it.
                    if (TextUtils.equals(data.getTrade_state(), "NOTPAY")) {
                        UmengManager.INSTANCE.cancelPay(
                                CoverResources.normalizeCoverKey(pendingOrder.getProductid()), 64);
                    }
                    if (listener != null) {
                        listener.onPayFailure(StringUtil.getResourceStringAndFormat(R.string.toast_pay_failed, new Object[]{data.getTrade_state()}));
                    }
                }
                // Both server outcomes unregister; since only the constructor registers, a further
                // payment needs a new WechatPayTask to receive result events.
                EventBus.getDefault().unregister(WechatPayTask.this);
            }
        });
        orderQueryRequest.get();
    }
}
