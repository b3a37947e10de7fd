/*
 * Asks the server to sign a QQ payment for a product and prepares what the client needs to start
 * and track it. parseResponse maps the body to QQPayInfo and builds a pending-order row from the
 * trade number, product, device id and timestamp. It writes the row to the database when it
 * validates, and wraps the pay info and the row in a QQPayResult stored as response data.
 */
package com.branetix.extramessage.bili.request;

import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.QQpayNonCompeleteTable;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.model.QQPayInfo;
import com.branetix.extramessage.bili.model.QQPayResult;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

public class QQSignPayRequest extends BaseRequestClient {

    private String productId;

    public QQSignPayRequest(String productId) {
        this.productId = productId;
    }

    @Override
    public String getUrl() {
        return new UrlBuilder().setPath("/payment/qpay/sign_pay").build();
    }

    @Override
    public void parseResponse(ApiResponse response, String pResponse, JSONObject jSONObject, int statusCode, int defaultParseCode) throws Exception {
        QQPayInfo qqPay = GsonUtil.INSTANCE.toObject(pResponse, QQPayInfo.class);
        QQPayResult result = new QQPayResult();

        // When the body does not map to QQPayInfo, setData is never called here, so the response
        // carries no data.
        if (qqPay != null) {
            QQpayNonCompeleteTable table = new QQpayNonCompeleteTable();
            table.setTradeno(qqPay.getTradeNo());
            table.setProductid(productId);
            // The user id column receives the device id, so pending rows follow the device rather
            // than the account token.
            table.setUserid(DeviceUtil.getGuestIdentification());
            table.setCreatetime(String.valueOf(qqPay.getTimeStamp()));
            // A row that fails checkValided is neither saved nor attached, but the pay info is
            // still returned, so the result can hold pay info with no pending row.
            if (table.checkValided()) {
                boolean ret = DatabaseController.getInstance().addOrUpdateQQpayNonCompelete(table);
                Logger.d("插入数据库  >>>  " + ret + "   " + table.getTradeno());
                result.setqQpayNonCompeleteTable(table);//保存到本地 等待查询
            }
            result.setQqPayInfo(qqPay);

            response.setData(result);
        }
    }

    @Override
    public void setParams(Map<String, String> params) {
        params.put("access_token", GameManager.INSTANCE.getLocalPlayerInfo().getToken());
        // This is the same payer_type value that the QQ order query sends.
        params.put("payer_type", String.valueOf(3));
        params.put("product_id", productId);
    }
}
