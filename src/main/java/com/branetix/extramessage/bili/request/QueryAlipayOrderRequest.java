/*
 * Asks the server for the state of one Alipay trade. When Alipay reports TRADE_SUCCESS, it records
 * the purchase locally and calls ChapterAuthUtils.authGame for the product. All query data travels
 * in the URL built by getUrl, so setParams adds nothing. parseResponse maps the reply to
 * AliOrderQueryResult, and saveTradeIfSuccess writes a TradeTable row only for a successful trade.
 * authGame runs only when that database write returns true.
 */
package com.branetix.extramessage.bili.request;

import android.text.TextUtils;

import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.db.ChapterAuthUtils;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.TradeTable;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.model.AliOrderQueryResult;
import com.branetix.extramessage.bili.util.DateUtil;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝支付情况查询接口
 */
public class QueryAlipayOrderRequest extends BaseRequestClient {
    private String productId;
    /**
     * Sent as trade_no in the query string.
     */
    private String tradeNo;

    public QueryAlipayOrderRequest(String productId, String tradeNo) {
        this.productId = productId;
        this.tradeNo = tradeNo;
    }

    @Override
    public String getUrl() {
        // The token is read when the URL is built, so it reflects the local player at that moment.
        return new UrlBuilder()
                .setPath("/payment/alipay/query_order")
                .addParam("access_token", GameManager.INSTANCE.getLocalPlayerInfo().getToken())
                .addParam("payer_type", "3")
                .addParam("trade_no", tradeNo)
                .build();
    }

    @Override
    public void parseResponse(ApiResponse response, String reponeString, JSONObject responeData,
                              int errno, int msgId) throws Exception {
        Logger.ds("查询支付宝购买记录: " + reponeString);
        AliOrderQueryResult aliOrderQueryResult = GsonUtil.INSTANCE.toObject(reponeString, AliOrderQueryResult.class);

        // A reply Gson cannot map leaves no data on the response; any mapped reply is handed back
        // whatever its trade status.
        if (aliOrderQueryResult != null) {
            if (saveTradeIfSuccess(aliOrderQueryResult)) {
                ChapterAuthUtils.authGame(productId);
            }
            response.setData(aliOrderQueryResult);
        }
    }

    private boolean saveTradeIfSuccess(AliOrderQueryResult alipayQueryOrder) {
        TradeTable tradeTable = new TradeTable();
        boolean isSuccess = false;
        String tradeStatus = alipayQueryOrder.getTrade_status();
        // Only the exact status TRADE_SUCCESS counts. Any other status, or null, leaves the row
        // unsaved and the method returns false.
        if (TextUtils.equals(tradeStatus, "TRADE_SUCCESS")) {
            tradeTable.setAuth(ChapterAuthUtils.auth());
            // Creation time comes from the reply's send_pay_date, converted by DateUtil, rather
            // than from the local clock as in the WeChat query.
            tradeTable.setCreatetime(DateUtil.strToTimestamp(alipayQueryOrder.getSend_pay_date()));
            tradeTable.setProductId(productId);
            tradeTable.setAvatarLevel(CoverResources.getFeedName(productId));
            tradeTable.setTradeChannel("支付宝");
            tradeTable.setTradeNo(alipayQueryOrder.getOut_trade_no());
            isSuccess = true;
        }
        boolean result = false;
        if (isSuccess) {
            // The return value is the write's own outcome, so a successful trade whose write fails
            // still returns false and authGame is skipped.
            result = DatabaseController.getInstance().addOrUpdateTradeInfo(tradeTable);
        }
        return result;
    }

    @Override
    public void setParams(Map<String, String> params) {

    }
}
