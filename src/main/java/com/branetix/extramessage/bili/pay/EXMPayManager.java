/*
 * Serves as the single entry point for Alipay, WeChat Pay and QQ payments and for re-checking
 * orders left unfinished. pay() stores the caller's Activity and PayResultListener, then posts a
 * provider-specific sign request. payListener receives the signed response and hands it to
 * AlipayPayTask, WechatPayTask or QqPayTask. checkRemainTrade loads stored unfinished orders per
 * provider and queries them one at a time, with queryListener sending each next query and deleting
 * answered rows. Both listeners tell providers apart only by the request code set on each request.
 */
package com.branetix.extramessage.bili.pay;

import android.app.Activity;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.AlipayNonCompeleteTable;
import com.branetix.extramessage.bili.db.table.QQpayNonCompeleteTable;
import com.branetix.extramessage.bili.db.table.WepayNonCompeleteTable;
import com.branetix.extramessage.bili.manager.TaskExecutor;
import com.branetix.extramessage.bili.model.AliOrderQueryResult;
import com.branetix.extramessage.bili.model.QQOrderQueryResult;
import com.branetix.extramessage.bili.model.QQPayResult;
import com.branetix.extramessage.bili.model.WechatOrderQueryResult;
import com.branetix.extramessage.bili.model.WechatPayResult;
import com.branetix.extramessage.bili.request.AlipaySignPayRequest;
import com.branetix.extramessage.bili.request.QQOrderQueryRequest;
import com.branetix.extramessage.bili.request.QQSignPayRequest;
import com.branetix.extramessage.bili.request.QueryAlipayOrderRequest;
import com.branetix.extramessage.bili.request.QueryWechatOrderRequest;
import com.branetix.extramessage.bili.request.WechatSignPayRequest;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public enum EXMPayManager {
    /**
     * As the only enum constant, INSTANCE holds the activity, callback and pending lists for every
     * caller, so a later pay() or checkRemainTrade() replaces the earlier call's state.
     */
    INSTANCE;
    public static final int GOOGLE_PLAY_REQUEST_CODE = 1001;
    /**
     * These codes tag both sign-pay and order-query requests; the two listeners are separate
     * objects, so the shared values do not clash.
     */
    private final int aliQueryCode = 16;
    private final int wechatQueryCode = 17;
    private final int qqQueryCode = 18;

    /**
     * Work queues for checkRemainTrade: each check method removes the head row and queries it, so
     * the lists shrink as the chains advance.
     */
    private List<AlipayNonCompeleteTable> alipayNonCompletes;
    private List<WepayNonCompeleteTable> wepayNonCompletes;
    private List<QQpayNonCompeleteTable> qqNonCompletes;

    /**
     * Kept from the latest pay() call and read later by payListener, when the sign response
     * arrives.
     */
    private Activity activity;

    private ResponseListener.SimpleResponseListener queryListener = new ResponseListener.SimpleResponseListener() {
        // A failed query sends no further query, so that provider's chain stops there; the failed
        // row and those still queued remain stored, and the queued ones stay in the list until the
        // next checkRemainTrade replaces it.
        @Override
        public void onFailure(ApiResponse response) {

        }

        @Override
        public void onSuccess(ApiResponse response) {
            // Whatever the trade status, the chain moves to the next row; the status only decides
            // whether an error is logged, and the answered row is then deleted by out_trade_no
            // unless the result is null. Example with stored Alipay rows A and B: the first check
            // queries A; A's reply queries B and deletes A; B's reply calls checkAlipayNonComplete
            // on an empty list, which ends the chain, then deletes B.
            switch (response.getCode()) {
                case aliQueryCode://阿里的
                    AliOrderQueryResult orderQueryResult = (AliOrderQueryResult) response.getData();
                    if (orderQueryResult != null && TextUtils.equals(orderQueryResult.getTrade_status(), "TRADE_SUCCESS")) {
                        // 表示上一个订单成功，继续下一个订单检测
                        checkAlipayNonComplete();
                    } else {
                        Logger.getInstance().error("上一次订单未完成");
                        checkAlipayNonComplete();
                    }
                    if (orderQueryResult != null) {
                        DatabaseController.getInstance().deleteAlipayNonCompelete(orderQueryResult.getOut_trade_no());
                    }
                    break;
                // WeChat and QQ treat SUCCESS rather than TRADE_SUCCESS as paid, but follow the
                // same continue-then-delete steps.
                case wechatQueryCode:
                    WechatOrderQueryResult wechatOrderQueryResult = (WechatOrderQueryResult) response.getData();
                    if (wechatOrderQueryResult != null && TextUtils.equals(wechatOrderQueryResult.getTrade_state(), "SUCCESS")) {
                        // 表示上一个订单成功，继续下一个订单检测
                        checkWechatNonComplete();
                    } else {
                        Logger.getInstance().error("上一次订单未完成");
                        checkWechatNonComplete();
                    }
                    if (wechatOrderQueryResult != null) {
                        DatabaseController.getInstance().deleteWepayNonCompelete(wechatOrderQueryResult.getOut_trade_no());
                    }
                    break;
                case qqQueryCode:
                    QQOrderQueryResult qqOrderQuervResult = (QQOrderQueryResult) response.getData();
                    if (qqOrderQuervResult != null && TextUtils.equals(qqOrderQuervResult.getTrade_state(), "SUCCESS")) {
                        // 表示上一个订单成功，继续下一个订单检测
                        checkQqNonComplete();
                    } else {
                        Logger.getInstance().error("上一次订单未完成");
                        checkQqNonComplete();
                    }
                    if (qqOrderQuervResult != null) {
                        DatabaseController.getInstance().deleteQQpayNonCompelete(qqOrderQuervResult.getOut_trade_no());
                    }
                    break;
            }
        }
    };
    private ResponseListener payListener = new ResponseListener() {
        @Override
        public void onStart(ApiResponse response) {

        }

        @Override
        public void onFailure(ApiResponse response) {
            // A failed sign request is only logged; the PayResultListener is not told.
            Logger.getInstance().info(response.getMessage());
        }

        @Override
        public void onSuccess(ApiResponse response) {
            switch (response.getCode()) {
                case aliQueryCode: {
                    // 支付宝支付
                    AlipayPayTask alipayPayHelper = new AlipayPayTask();
                    alipayPayHelper.startPay(activity, response.getRawBody(), (AlipayNonCompeleteTable) response.getData(),
                            payCallback);
                    break;
                }
                case wechatQueryCode: {
                    WechatPayResult wechatPayResult = (WechatPayResult) response.getData();
                    // A null parse result shows a toast instead of starting the WeChat flow, and
                    // no callback is called.
                    if (wechatPayResult != null) {
                        WechatPayTask alipayPayHelper = new WechatPayTask(activity);
                        alipayPayHelper.startPay(wechatPayResult.getWeChatPayInfo(), wechatPayResult.getNonCompleteTradeTable(), payCallback);
                    } else {
                        ToastUtil.showToastShort("微信调用失败");
                    }
                    break;
                }
                case qqQueryCode: {
                    QQPayResult qqPayResult = (QQPayResult) response.getData();
                    if (qqPayResult == null) {
                        ToastUtil.showToastShort("QQ调用失败");
                        return;
                    } else {
                        QqPayTask qqPayTask = new QqPayTask(activity);
                        qqPayTask.startPay(qqPayResult.getQqPayInfo(), qqPayResult.getqQpayNonCompeleteTable(), payCallback);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Activity and callback may be null; both are stored before the request is sent because
     * payListener reads them only when the response arrives. TYPE_GOOGLE has no case here, so it
     * sends no request.
     */
    public void pay(@Nullable Activity activity, @PayType int type, String account, @Nullable PayResultListener callback) {
        this.payCallback = callback;
        this.activity = activity;
        Logger.ds("商品id: " + account);
        switch (type) {
            case TYPE_ALI:
                AlipaySignPayRequest signPayRequest = new AlipaySignPayRequest(account);
                signPayRequest.setRequestCode(aliQueryCode);
                signPayRequest.setListener(payListener);
                signPayRequest.sendPost(true);
                break;
            case TYPE_WECHAT:
                WechatSignPayRequest signPayRequestWepay = new WechatSignPayRequest(account);
                signPayRequestWepay.setRequestCode(wechatQueryCode);
                signPayRequestWepay.setListener(payListener);
                signPayRequestWepay.sendPost(true);
                break;
            case TYPE_QQ:
                QQSignPayRequest signPayRequestqq = new QQSignPayRequest(account);
                signPayRequestqq.setRequestCode(qqQueryCode);
                signPayRequestqq.setListener(payListener);
                signPayRequestqq.sendPost(true);
                break;

        }
    }

    /**
     * 支付结果回调
     */
    public interface PayResultListener {
        void onPaySuccess(String tradeNo);

        void onPayFailure(String errorMessage);
    }

    private PayResultListener payCallback;

    /**
     * These type values are separate from the request codes; pay() maps each handled type to its
     * own request class and code.
     */
    public static final int TYPE_ALI = 68;
    public static final int TYPE_WECHAT = 64;
    public static final int TYPE_GOOGLE = 72;
    public static final int TYPE_QQ = 76;

    /**
     * SOURCE retention means the annotation exists only for lint checks on callers of pay().
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_ALI, TYPE_WECHAT, TYPE_GOOGLE, TYPE_QQ})
    public @interface PayType {
    }

    /**
     * Runs on a TaskExecutor thread. Alipay, WeChat and QQ rows are loaded here, and each
     * provider's rows are queried in a chain of their own.
     */
    public void checkRemainTrade() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.getInstance().info("trade", ">>>>>>>>>>>>>>正在检查未完成订单情况<<<<<<<<<<<<<<<");
                // Each run replaces the three lists with fresh query results, so rows still queued
                // from a previous run are no longer held here.
                alipayNonCompletes = DatabaseController.getInstance().queryRemainAliPayCompeleteTrade();
                wepayNonCompletes = DatabaseController.getInstance().queryRemainWePayCompeleteTrade();
                qqNonCompletes = DatabaseController.getInstance().queryRemainQQPayCompeleteTrade();
                // Each call sends only the first query. The rest follow one by one from
                // queryListener, and the providers' chains run independently.
                checkAlipayNonComplete();
                checkWechatNonComplete();
                checkQqNonComplete();
                // Logged once the first query of each chain is sent, not when the chains finish.
                Logger.getInstance().info("trade", ">>>>>>>>>>>>>>检查未完成订单完毕<<<<<<<<<<<<<<<");
            }
        });
    }

    /**
     * Ends the chain when the list is empty; otherwise removes and queries the head row, and
     * queryListener calls this again after a successful reply.
     */
    private void checkAlipayNonComplete() {
        if (!ToolUtil.isListEmpty(alipayNonCompletes)) {
            Logger.getInstance().info("trade", ">>>>>>>>>>>>>>检测到支付宝未完成的订单数量：" + alipayNonCompletes.size() + "<<<<<<<<<<<<<<<");
            AlipayNonCompeleteTable nonCompelete = alipayNonCompletes.remove(0);
            QueryAlipayOrderRequest queryAlipayOrderRequest = new QueryAlipayOrderRequest(nonCompelete.getProductid(), nonCompelete.getTradeno());
            queryAlipayOrderRequest.setRequestCode(aliQueryCode);
            queryAlipayOrderRequest.setListener(queryListener);
            queryAlipayOrderRequest.get();
        }
    }

    /**
     * Same chain step as the Alipay method, using the WeChat query request and wechatQueryCode.
     */
    private void checkWechatNonComplete() {
        if (!ToolUtil.isListEmpty(wepayNonCompletes)) {
            Logger.getInstance().info("trade", ">>>>>>>>>>>>>>检测到微信未完成的订单数量：" + wepayNonCompletes.size() + "<<<<<<<<<<<<<<<");
            WepayNonCompeleteTable nonCompelete = wepayNonCompletes.remove(0);
            QueryWechatOrderRequest queryWechatOrderRequest = new QueryWechatOrderRequest(nonCompelete.getProductid(), nonCompelete.getTradeno());
            queryWechatOrderRequest.setRequestCode(wechatQueryCode);
            queryWechatOrderRequest.setListener(queryListener);
            queryWechatOrderRequest.get();
        }
    }

    /**
     * Same chain step for QQ rows, sending a QQOrderQueryRequest tagged with qqQueryCode.
     */
    private void checkQqNonComplete() {
        if (!ToolUtil.isListEmpty(qqNonCompletes)) {
            Logger.getInstance().info("trade", ">>>>>>>>>>>>>>检测到QQ未完成的订单数量：" + qqNonCompletes.size() + "<<<<<<<<<<<<<<<");
            QQpayNonCompeleteTable nonCompelete = qqNonCompletes.remove(0);
            QQOrderQueryRequest queryWechatOrderRequest = new QQOrderQueryRequest(nonCompelete.getProductid(), nonCompelete.getTradeno());
            queryWechatOrderRequest.setRequestCode(qqQueryCode);
            queryWechatOrderRequest.setListener(queryListener);
            queryWechatOrderRequest.get();
        }
    }
}
