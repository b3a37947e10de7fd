/*
 * Runs one Alipay payment and confirms it with the server. startPay calls the SDK's blocking payV2
 * on a TaskExecutor thread, then posts the result map as message 0x40 to a WeakHandler that does
 * all dialog and result handling. On resultStatus "9000", queryPayResult asks the server for the
 * order's trade status and reports to the PayResultListener. Other statuses only show a toast,
 * plus an UmengManager cancel event for "6001". The stored non-complete order row is shared
 * between the worker thread and the handler and must be set before 0x40 is sent.
 */
package com.branetix.extramessage.bili.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;

import com.alipay.sdk.app.PayTask;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.AlipayNonCompeleteTable;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.define.PayFields;
import com.branetix.extramessage.bili.helper.ProgressDialog2;
import com.branetix.extramessage.bili.manager.TaskExecutor;
import com.branetix.extramessage.bili.manager.UmengManager;
import com.branetix.extramessage.bili.model.AliAuthResult;
import com.branetix.extramessage.bili.model.AliOrderQueryResult;
import com.branetix.extramessage.bili.model.AliPayResult;
import com.branetix.extramessage.bili.request.QueryAlipayOrderRequest;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.WeakHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * @des  支付宝的支付
 */

class AlipayPayTask {

    /**
     * Set on the worker thread in startPay and read by the handler when it first creates the
     * loading dialog.
     */
    private Activity activity;
    /**
     * Created on the first 0x48 message and reused for every later show and dismiss.
     */
    private ProgressDialog2 loadingDialog;
    private EXMPayManager.PayResultListener payCallback;

    /**
     * Dispatches on msg.what: 0x40 pay result, 0x44 auth result, 0x48 show the loading dialog,
     * 0x4C dismiss it; dialog calls from startPay come through here rather than being made on the
     * TaskExecutor thread.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0x40: {
                    // The dialog is closed for every pay result, success or not; a null result map
                    // is otherwise ignored.
                    dismissLoadingDialog();
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // The SDK's 9000 is not treated as final here; the server query
                            // decides between onPaySuccess and onPayFailure.
                            queryPayResult();
                            Logger.ds("支付宝支付成功: " + PayFields.getResultMessage(resultStatus));
                        } else {
                            Logger.ds("支付宝支付---其他情况");
                            // 判断resultStatus 为非"9000"则代表可能支付失败

                            // 友盟 取消
                            try {
                                // "6001" sends the cancel event keyed by the normalized product id
                                // of the stored order. Any exception in this block is caught and
                                // logged, and no PayResultListener method is called on this
                                // branch.
                                if (TextUtils.equals(resultStatus, "6001")) {
                                    UmengManager.INSTANCE.cancelPay(CoverResources.normalizeCoverKey(nonCompleteTable.getProductid()), EXMPayManager.TYPE_ALI);
                                }
                                ToastUtil.showToastShort(PayFields.getResultMessage(resultStatus));
                                Logger.getInstance().error("==w", PayFields.getResultMessage(resultStatus));
                            } catch (Exception e) {
                                Logger.ds("支付宝-error: " + e.getMessage());
                            }
                        }
                    }
                    break;
                }
                case 0x44: {

                    // Auth results are only logged; nothing reaches payCallback.
                    AliAuthResult authResult = new AliAuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000")
                            && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Logger.getInstance().info("alipay", "授权成功\n" + String
                                .format("authCode:%s", authResult.getAuthCode()));
                    } else {
                        // 其他状态值则为授权失败
                        Logger.getInstance().error("alipay", "授权失败"
                                + String.format("authCode:%s", authResult.getAuthCode()));
                    }
                    break;
                }
                case 0x48: {// 显示加载框
                    String message = (String) msg.obj;
                    if (loadingDialog == null) {
                        // The default text is dialog_opening_alipay, and a non-empty message
                        // replaces it; because the dialog is reused, a replaced text stays for
                        // later shows that pass null.
                        loadingDialog = ProgressDialog2.create(activity, StringUtil.getResourceString(R.string.dialog_opening_alipay), Gravity.CENTER, 0);
                    }
                    if (StringUtil.noEmpty(message)) {
                        loadingDialog.setMessage(message);
                    }
                    loadingDialog.show();
                    break;
                }
                case 0x4C: {// 关闭加载框
                    // Skipped when the dialog was never created or is already hidden, so repeated
                    // dismiss messages do nothing.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                }

            }
            return false;
        }
    });

    /**
     * 支付宝未完成订单
     */
    private AlipayNonCompeleteTable nonCompleteTable;

    public AlipayPayTask() {
    }

    /**
     * 查询支付结果
     */
    private void queryPayResult() {
        // Needs nonCompleteTable to have been set by startPay; its product id and trade number
        // identify the order to the server.
        QueryAlipayOrderRequest queryRequest = new QueryAlipayOrderRequest(this.nonCompleteTable.getProductid(), this.nonCompleteTable.getTradeno());
        queryRequest.setListener(new ResponseListener.SimpleResponseListener() {
            @Override
            public void onStart(ApiResponse response) {
                showLoadingDialog("正在查询支付结果...");
            }

            @Override
            public void onFailure(ApiResponse response) {
                dismissLoadingDialog();
                if (payCallback != null) {
                    payCallback.onPayFailure("支付失败: 网络请求失败");
                }
            }

            @Override
            public void onSuccess(ApiResponse response) {
                dismissLoadingDialog();
                AliOrderQueryResult result = (AliOrderQueryResult) response.getData();
                // Only TRADE_SUCCESS counts as paid: the stored non-complete row for that trade
                // number is deleted and the trade number goes to onPaySuccess. Any other status
                // reports failure with that status, while a null result reports nothing.
                if (result != null && TextUtils.equals(result.getTrade_status(), "TRADE_SUCCESS")) {
                    // 交易成功
                    DatabaseController.getInstance().deleteAlipayNonCompelete(result.getOut_trade_no());
                    if (payCallback != null) {
                        payCallback.onPaySuccess(result.getOut_trade_no());
                    }
                } else {
                    // 交易失败
                    if (payCallback != null && result != null) {
                        payCallback.onPayFailure("支付失败: " + result.getTrade_status());
                    }
                }
            }
        });
        queryRequest.get();
    }

    /**
     * 发起支付宝支付
     *
     * @param activity 支付的activity
     * @param signBody 服务器返回的签名字符串
     */
    public void startPay(final Activity activity, final String signBody, @Nullable final AlipayNonCompeleteTable nonCompelete, @Nullable EXMPayManager.PayResultListener payCallback) {
        // The callback is stored before the early returns below, so a null or finishing activity
        // leaves it set but never invoked.
        this.payCallback = payCallback;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    Logger.getInstance().error("支付宝支付的context不能为空");
                    return;
                }
                // A finishing activity ends the payment silently, with no dialog and no callback.
                if (activity.isFinishing()) {
                    return;
                }
                AlipayPayTask.this.activity = activity;
                showLoadingDialog(null);
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the Alipay flow returns, which is why this runs on a
                // TaskExecutor thread.
                Map<String, String> result = alipay.payV2(signBody, true);

                Logger.getInstance().info("alipay", "result   >>>   " + GsonUtil.INSTANCE.toString(result));
                // The order row is stored before message 0x40 is sent, because the handler's 9000
                // and 6001 branches read it.
                AlipayPayTask.this.nonCompleteTable = nonCompelete;
                Message msg = Message.obtain();
                msg.what = 0x40;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Both helpers only post messages, so they can be called from the worker thread and from
     * request callbacks alike.
     */
    private void showLoadingDialog(String message) {
        Message msg = Message.obtain();
        msg.what = 0x48;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    private void dismissLoadingDialog() {
        Message msg = Message.obtain();
        msg.what = 0x4C;
        handler.sendMessage(msg);
    }

}
