/*
 * Requests an Alipay sign_pay order for one product and, when the reply carries a parsable
 * biz_content, records the order locally as an uncompleted Alipay trade and hands that record
 * back. setParams supplies the player's token, the payer type and the product id. parseResponse
 * splits the raw body on '&' into a map and maps biz_content with Gson into AliOrderResult. It
 * then fills an AlipayNonCompeleteTable row from out_trade_no, the stored product id, the current
 * time and the guest identification. Response data is set only when that row passes its validity
 * check and has been written.
 */
package com.branetix.extramessage.bili.request;

import com.android.volley.VolleyError;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.AlipayNonCompeleteTable;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.model.AliOrderResult;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.URLDecoderUtil;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

public class AlipaySignPayRequest extends BaseRequestClient {

    /**
     * Product the order is for; sent as product_id and copied into the uncompleted-trade row.
     */
    private String productId;

    public AlipaySignPayRequest(String productId) {
        this.productId = productId;
    }

    @Override
    public String getUrl() {
        return new UrlBuilder()
                .setPath("/payment/alipay/sign_pay")
                .build();
    }

    @Override
    public void parseResponse(ApiResponse response, String reponeString, JSONObject responeData,
                              int errno, int msgId) throws Exception {
        Logger.ds("支付宝sign_pay: " + reponeString);
        // The raw body is split on '&'. A reply without a biz_content entry returns early and
        // leaves the response exactly as received.
        Map<String, String> map = URLDecoderUtil.decoderToMap(response.getRawBody(), "&");
        if (map == null || map.size() <= 0 || !map.containsKey("biz_content")) {
            return;
        }
        String bizContent = map.get("biz_content");
        AliOrderResult aliOrderResult = GsonUtil.INSTANCE.toObject(bizContent, AliOrderResult.class);
        if (aliOrderResult== null) {
            // An unmappable biz_content clears the raw body, unlike the missing-key case above,
            // which leaves it untouched.
            response.setRawBody("");
            return;
        }
        AlipayNonCompeleteTable alipayNonCompeleteTable = new AlipayNonCompeleteTable();
        alipayNonCompeleteTable.setTradeno(aliOrderResult.getOut_trade_no());
        alipayNonCompeleteTable.setProductid(productId);
        // Creation time is the local clock at parse time, in milliseconds, stored as text.
        alipayNonCompeleteTable.setCreatetime(String.valueOf(System.currentTimeMillis()));
        alipayNonCompeleteTable.setUserid(DeviceUtil.getGuestIdentification());
        boolean canSavedataindb = alipayNonCompeleteTable.checkValided();
        // A row that fails its own validity check is neither stored nor set as data, so the
        // response carries no data.
        if (!canSavedataindb) return;
        DatabaseController.getInstance().addOrUpdateAlipayNonCompelete(alipayNonCompeleteTable);
        response.setData(alipayNonCompeleteTable);
    }

    @Override
    public void setParams(Map<String, String> params) {
        params.put("access_token", GameManager.INSTANCE.getLocalPlayerInfo().getToken());
        params.put("payer_type", "3");
        params.put("product_id", productId);

        Logger.ds("--- 支付宝支付-所要提交的参数: ");
        for (Map.Entry<String, String> startClick : params.entrySet()) {
            // The token is masked so it never reaches the log.
            String value = "access_token".equals(startClick.getKey()) ? "***" : startClick.getValue();
            Logger.d(startClick.getKey() + ":\t\t" + value);
        }

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The base class handling runs first; this override only adds a log line with the error
        // message.
        super.onErrorResponse(volleyError);

        Logger.ds("阿里支付-error: " + volleyError.getMessage());
    }
}
