/*
 * Asks the server to create a WeChat Pay order for one product and records it locally as an
 * uncompleted WeChat trade. parseResponse maps the reply to WeChatPayInfo. If the trade number,
 * product, guest identification and timestamp pass the table's validity check, it stores a
 * WepayNonCompeleteTable row. In every case it returns a WechatPayResult wrapping the pay info
 * and, when the check passed, that row.
 */
package com.branetix.extramessage.bili.request;

import android.util.Log;

import com.android.volley.VolleyError;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.WepayNonCompeleteTable;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.model.WeChatPayInfo;
import com.branetix.extramessage.bili.model.WechatPayResult;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

public class WechatSignPayRequest extends BaseRequestClient {

    private String productId;

    public WechatSignPayRequest(String productId) {
        this.productId = productId;
    }

    @Override
    public String getUrl() {
        return new UrlBuilder()
                .setPath("/payment/wechat/sign_pay")
                .build();
    }

    @Override
    public void parseResponse(ApiResponse response, String reponeString, JSONObject responeData,
                              int errno, int msgId) throws Exception {
        Logger.ds("微信sign_pay: " + reponeString);
        WeChatPayInfo weChatPayInfo = GsonUtil.INSTANCE.toObject(reponeString, WeChatPayInfo.class);
        // The wrapper is always set as data. When the reply cannot be mapped, its pay info is null
        // and no row is attached.
        WechatPayResult wechatPayResult = new WechatPayResult();
        if (weChatPayInfo != null) {
            WepayNonCompeleteTable wepayNonCompeleteTable = new WepayNonCompeleteTable();
            wepayNonCompeleteTable.setTradeno(weChatPayInfo.getTrade_no());
            wepayNonCompeleteTable.setProductid(productId);
            wepayNonCompeleteTable.setUserid(DeviceUtil.getGuestIdentification());
            // Creation time is the timestamp sent by the server, not the local clock as in the
            // Alipay sign_pay request.
            wepayNonCompeleteTable.setCreatetime(weChatPayInfo.getTimestamp());
            if (wepayNonCompeleteTable.checkValided()) {
                // The row is attached to the result even if this write returns false; the outcome
                // is only logged.
                boolean result = DatabaseController.getInstance().addOrUpdateWepayNonCompelete(wepayNonCompeleteTable);
                Log.i("trade", "插入数据库  >>>  " + result + "   " + wepayNonCompeleteTable.getTradeno());
                wechatPayResult.setNonCompleteTradeTable(wepayNonCompeleteTable);
            }
        }
        wechatPayResult.setWeChatPayInfo(weChatPayInfo);
        response.setData(wechatPayResult);
    }

    @Override
    public void setParams(Map<String, String> params) {
        params.put("access_token", GameManager.INSTANCE.getLocalPlayerInfo().getToken());
        params.put("payer_type", "3");
        params.put("product_id", productId);

        Logger.ds("--- 微信支付-所要提交的参数: ");
        for (Map.Entry<String, String> startClick : params.entrySet()) {
            // The token is masked so it never reaches the log.
            String value = "access_token".equals(startClick.getKey()) ? "***" : startClick.getValue();
            Logger.d(startClick.getKey() + ":\t\t" + value);
        }

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);

        Logger.ds("微信支付-error: " + volleyError.getMessage());
    }
}
