/*
 * Takes one payment through the mobile QQ open-pay SDK and then confirms it with the app's server.
 * startPay checks that pay info is present and that QQ is installed and supports the pay API. It
 * then stores the listener and the pending order row, shows a progress dialog and hands a PayApi
 * request to the SDK. When a QQPayResultEvent reaches onEventMainThread, the handler does not read
 * the event; it queries the server with the pending order's product id and trade number, and the
 * returned trade state alone decides success or failure. Every failure exit of startPay and every
 * query outcome unregisters this object from the EventBus.
 */
package com.branetix.extramessage.bili.pay;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.busevents.QQPayResultEvent;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener.SimpleResponseListener;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.QQpayNonCompeleteTable;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.helper.ProgressDialog2;
import com.branetix.extramessage.bili.manager.UmengManager;
import com.branetix.extramessage.bili.model.QQOrderQueryResult;
import com.branetix.extramessage.bili.model.QQPayInfo;
import com.branetix.extramessage.bili.request.QQOrderQueryRequest;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QqPayTask {
    private IOpenApi openApi;

    /**
     * Order row supplied by the caller; its product id and trade number build the server query, so
     * startPay must have set it before a result event is handled.
     */
    private QQpayNonCompeleteTable pendingOrder;
    private EXMPayManager.PayResultListener listener;
    private Activity activity;
    private ProgressDialog2 loadingDialog;
    public QqPayTask(Activity activity) {
        this.activity=activity;
        // The SDK handle is tied to this activity and app id; startPay relies on it for the
        // install and API-support checks and for execApi.
        openApi= OpenApiFactory.getInstance(activity, "YOUR_QQ_APP_ID");
    }
    /*
    支付结果回调，查询服务器进行最终确认
     */
    @Subscribe
    public void onEventMainThread(QQPayResultEvent event) {
        // Closes the "opening QQ pay" dialog from startPay; onStart of the query reopens it with
        // the checking message.
        dismissLoadingDialog();
        QQOrderQueryRequest orderQueryRequest=new QQOrderQueryRequest(pendingOrder.getProductid(), pendingOrder.getTradeno());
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
                EventBus.getDefault().unregister(QqPayTask.this);
            }

            @Override
            public void onSuccess(ApiResponse response) {
                dismissLoadingDialog();
                QQOrderQueryResult data = (QQOrderQueryResult) response.getData();
                String tradeState = data.getTrade_state();
                Logger.d("onSuccess: trade_state: " + tradeState +
                        "\t\tretcode:" + data.getRetcode() +
                        "\t\treturn_msg:" + data.getReturn_msg());
                // Only the exact state SUCCESS counts as paid: the unfinished-order row for that
                // trade number is deleted and the server's out_trade_no is passed to the listener.
                if (TextUtils.equals(tradeState, "SUCCESS")) {
                    DatabaseController.getInstance().deleteQQpayNonCompelete(data.getOut_trade_no());
                    if (listener != null) {
                        listener.onPaySuccess(data.getOut_trade_no());
                    }
                } else {
                    // Only NOTPAY is reported to UmengManager as a cancelled payment, keyed by the
                    // normalized product id; any other state, e.g. "CLOSED", goes straight to the
                    // failure message with that state formatted into it.
                    if (TextUtils.equals(tradeState, "NOTPAY")) {
                        UmengManager.INSTANCE.cancelPay(
                                CoverResources.normalizeCoverKey(pendingOrder.getProductid()), 76);
                    }
                    if (listener != null) {
                        listener.onPayFailure(StringUtil.getResourceStringAndFormat(R.string.toast_pay_failed, new Object[]{tradeState}));
                    }
                }
                EventBus.getDefault().unregister(QqPayTask.this);
            }
        });
        orderQueryRequest.get();
    }

    /**
     * Sent as PayApi.callbackScheme; it is "qwallet" followed by the same app id string given to
     * OpenApiFactory.
     */
    private String callbackScheme = "qwalletYOUR_QQ_APP_ID";

    /**
     * Per-instance source of PayApi.serialNumber: the first startPay on a task sends "1", the next
     * "2", and a new QqPayTask starts again at 1.
     */
    int serialCounter = 1;

    public void startPay(QQPayInfo qqPayInfo, QQpayNonCompeleteTable entity3, @Nullable EXMPayManager.PayResultListener listener) {
        // Missing info, no QQ, and an old QQ each end with a toast and an unregister before
        // listener or pendingOrder are set, so the listener hears nothing in these cases.
        if (qqPayInfo == null) {
            ToastUtil.showToastShort("参数不存在");
            EventBus.getDefault().unregister(this);
            return;
        }
        if (!openApi.isMobileQQInstalled()) {
            ToastUtil.showToastShort("QQ支付需要安装QQ才能用哦");
            EventBus.getDefault().unregister(this);
            return;
        }
        if (!openApi.isMobileQQSupportApi("pay")) {
            ToastUtil.showToastShort("QQ版本过低，暂时无法支持QQ支付。");
            EventBus.getDefault().unregister(this);
            return;
        }
        // Stored only after the checks pass, because the result handler reads both the listener
        // and the order.
        this.listener = listener;
        this.pendingOrder = entity3;
        showLoadingDialog(null);
        PayApi api = new PayApi();
        api.appId = qqPayInfo.getAppId();
        api.serialNumber = "" + (serialCounter++);//用于标识该笔交易
        api.callbackScheme = callbackScheme;
        api.tokenId = qqPayInfo.getTokenId();
        api.pubAcc = "";//公众账号ID，可根据自己需要传入
        api.pubAccHint = "";//公众账号透传信息，可根据自己需要传入
        api.nonce = qqPayInfo.getNonce();
        api.timeStamp = qqPayInfo.getTimeStamp();
        api.bargainorId = qqPayInfo.getBargainorId();
        api.sigType = qqPayInfo.getSigType();
        api.sig = qqPayInfo.getSig();
        // If checkParams fails nothing is sent to QQ, so the dialog is closed and the task
        // unregistered here instead of in the result handler.
        if (api.checkParams()) {
            openApi.execApi(api);
        } else {
            ToastUtil.showToastShort("参数不正确");
            dismissLoadingDialog();
            EventBus.getDefault().unregister(this);
        }
    }
    private void dismissLoadingDialog() {
        if (loadingDialog!=null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog is created once with the "opening QQ pay" text; a non-empty msg replaces that
     * text, and show is skipped when already visible, so repeated calls keep a single dialog.
     */
    private void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog2.create(activity, StringUtil.getResourceString(R.string.dialog_opening_qqpay), Gravity.CENTER, 0);
        }
        if (StringUtil.noEmpty(msg)) {
            loadingDialog.setMessage(msg);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
}
