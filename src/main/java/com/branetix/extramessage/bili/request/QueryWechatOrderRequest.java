/*
 * Queries the server for one WeChat Pay trade. When its trade_state is SUCCESS, it saves a
 * TradeTable row and calls ChapterAuthUtils.authGame for the product. getUrl carries the token,
 * payer type and trade number, and setParams adds nothing. Unlike the Alipay query, the response
 * data is set even when the reply cannot be mapped.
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
import com.branetix.extramessage.bili.model.WechatOrderQueryResult;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

public class QueryWechatOrderRequest extends BaseRequestClient {

    private String tradeNo;
    private String productId;

    public QueryWechatOrderRequest(String productId, String tradeNo) {
        this.productId = productId;
        this.tradeNo = tradeNo;
    }

    @Override
    public String getUrl() {
        return new UrlBuilder()
                .setPath("/payment/wechat/query_order")
                .addParam("access_token", GameManager.INSTANCE.getLocalPlayerInfo().getToken())
                .addParam("payer_type", "3")
                .addParam("trade_no", tradeNo)
                .build();
    }

    @Override
    public void parseResponse(ApiResponse response, String reponeString, JSONObject responeData,
                              int errno, int msgId) throws Exception {
        WechatOrderQueryResult wechatOrderObj = GsonUtil.INSTANCE.toObject(reponeString, WechatOrderQueryResult.class);
        // String.valueOf logs "null" when Gson could not map the reply.
        Logger.getInstance().debug("wechatorderobj", String.valueOf(wechatOrderObj));
        if (wechatOrderObj != null) {
            if (saveTradeIfSuccess(wechatOrderObj)) {
                ChapterAuthUtils.authGame(productId);
            }
        }
        // Set unconditionally, so a failed mapping hands null to the caller as data.
        response.setData(wechatOrderObj);
    }

    private boolean saveTradeIfSuccess(WechatOrderQueryResult wechatOrderObj) {
        TradeTable tradeTable = new TradeTable();
        boolean isSuccess = false;
        String tradeStatus = wechatOrderObj.getTrade_state();
        // Only the exact state SUCCESS counts; a null or any other state saves nothing and returns
        // false.
        if (TextUtils.equals(tradeStatus, "SUCCESS")) {
            tradeTable.setAuth(ChapterAuthUtils.auth());
            // Creation time is the local clock when the reply is parsed, not a time taken from the
            // reply.
            tradeTable.setCreatetime(System.currentTimeMillis());
            tradeTable.setProductId(productId);
            tradeTable.setAvatarLevel(CoverResources.getFeedName(productId));
            tradeTable.setTradeChannel("微信");
            tradeTable.setTradeNo(wechatOrderObj.getOut_trade_no());
            isSuccess = true;
        }
        boolean result = false;
        if (isSuccess) {
            // authGame depends on this write returning true, not only on the trade state.
            result = DatabaseController.getInstance().addOrUpdateTradeInfo(tradeTable);
        }
        return result;
    }

    @Override
    public void setParams(Map<String, String> params) {

    }
}
