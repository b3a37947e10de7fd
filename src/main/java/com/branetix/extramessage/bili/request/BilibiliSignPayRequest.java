/*
 * Asks the server to create an order for a product and stores a boolean as the response data to
 * say whether an order came back. setParams reads the current player's token from GameManager and
 * sends it with the product id, a fixed payer_type and the device id. parseResponse first looks
 * for an errors array and, if one is found, returns false with the first error's message;
 * otherwise it checks the raw body for trade_no.
 */
package com.branetix.extramessage.bili.request;

import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BilibiliSignPayRequest extends BaseRequestClient {

    private String productId;

    public BilibiliSignPayRequest(String productId) {
        this.productId = productId;
    }

    @Override
    public String getUrl() {
        return new UrlBuilder().setPath("/payment/bilibili/sign_pay").build();
    }

    @Override
    public void parseResponse(ApiResponse response, String pResponse, JSONObject jSONObject, int statusCode, int defaultParseCode) throws Exception {
        Logger.ds("服务器生成bili订单: " + pResponse);

        //关注返回的数据
        if(jSONObject.has("errors")) {
            Logger.ds("服务器订单生成失败...");
            // If errors is empty or its first element is not an object, the method does not return
            // here and falls through to the trade_no check.
            JSONArray errors = jSONObject.optJSONArray("errors");
            if(errors!=null && errors.length()>0){
                JSONObject errorJo = errors.optJSONObject(0);
                if(errorJo!=null) {
                    String message = errorJo.optString("message");
                    response.setMessage(message);
                    response.setData(false);
                    return;
                }
            }
        }

        // This is a substring test on the raw body, so any occurrence of trade_no counts as an
        // order having been created.
        if(!pResponse.contains("trade_no")){//没有生成订单
            Logger.ds("服务器订单生成失败...");
            response.setMessage("服务器订单生成失败");
            response.setData(false);
            return;
        }

        //成功之后的处理

        response.setData(true);

    }

    @Override
    public void setParams(Map<String, String> params) {

        // The token is read when setParams runs, not when the request is constructed.
        String access_token = GameManager.INSTANCE.getLocalPlayerInfo().getToken();
        Logger.ds("生成服务器订单号");

        params.put("access_token", access_token);
        params.put("product_id", productId);
        params.put("payer_type", "3");
        params.put("device_id", DeviceUtil.getGuestIdentification());
    }
}
