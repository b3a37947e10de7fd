/*
 * Queries the server for the state of a QQ payment order and, on success, records the trade
 * locally and unlocks the product. getUrl puts the token, a fixed payer_type and the trade number
 * in the query string, so setParams adds nothing. parseResponse maps the body to
 * QQOrderQueryResult and calls saveTradeInfo. It calls ChapterAuthUtils.authGame only when that
 * save returns true. The parsed result is stored as response data whether or not the order
 * succeeded.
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
import com.branetix.extramessage.bili.model.QQOrderQueryResult;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

public class QQOrderQueryRequest extends BaseRequestClient {

    private String productId;
    private String tradeNo;

    public QQOrderQueryRequest(String productId, String tradeNo) {
        this.productId = productId;
        this.tradeNo = tradeNo;
    }

    @Override
    public String getUrl() {
        return new UrlBuilder().setPath("/payment/qpay/query_order").addParam("access_token", GameManager.INSTANCE.getLocalPlayerInfo().getToken()).addParam("payer_type", "3").addParam("trade_no", tradeNo).build();
    }

    @Override
    public void parseResponse(ApiResponse response, String pResponse, JSONObject jSONObject, int statusCode, int defaultParseCode) throws Exception {

        QQOrderQueryResult qqorderobj = (QQOrderQueryResult) GsonUtil.INSTANCE.toObject(pResponse, QQOrderQueryResult.class);

        Logger.d("parseResponse: qqorderobj: \n\n"+qqorderobj);

        if(qqorderobj!=null){
            // Unlocking depends on a stored trade, so a successful payment whose database write
            // fails does not unlock the product at this point.
            if(saveTradeInfo(qqorderobj)){

                    ChapterAuthUtils.authGame(productId);

            }
        }
        response.setData(qqorderobj);

    }

    @Override
    public void setParams(Map<String, String> params) {

    }

    /**
     * Returns true only when trade_state equals SUCCESS and the database write reports success.
     * For any other state the table stays empty, and the && skips the write entirely.
     */
    private boolean saveTradeInfo(QQOrderQueryResult result) {
        boolean isSuccess = false;
        TradeTable tradeTable = new TradeTable();
        if (TextUtils.equals(result.getTrade_state(), "SUCCESS")) {
            isSuccess = true;
            // The row takes the auth value from ChapterAuthUtils, the current time in
            // milliseconds, and this product's feed name as its avatar level.
            tradeTable.setAuth(ChapterAuthUtils.auth());
            tradeTable.setCreatetime(System.currentTimeMillis());
            tradeTable.setProductId(productId);
            tradeTable.setAvatarLevel(CoverResources.getFeedName(productId));
            tradeTable.setTradeChannel("QQ");
            // The stored trade number is the server's out_trade_no, not the tradeNo this request
            // was built with.
            tradeTable.setTradeNo(result.getOut_trade_no());
        }
        return isSuccess && DatabaseController.getInstance().addOrUpdateTradeInfo(tradeTable);
    }
}
