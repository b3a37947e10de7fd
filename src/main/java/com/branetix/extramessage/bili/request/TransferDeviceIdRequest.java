/*
 * Asks the server to move purchases made under this device's guest identity to the logged-in
 * account. It sends the guest identification, the client string resource and the local player's
 * token as form parameters, and hands back the reply's boolean result field as the response data.
 */
package com.branetix.extramessage.bili.request;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.model.PlayerUserInfo;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

/**
 * 将游客的设备id之前购买的商品 全部变更到 登录用户名下
 */

public class TransferDeviceIdRequest extends BaseRequestClient {

    @Override
    public String getUrl() {
        return new UrlBuilder()
                .setPath("/extramessage/purchase_records/transfer_device_id")
                .build();
    }

    @Override
    public void parseResponse(ApiResponse response, String reponeString, JSONObject responeData,
                              int errno, int msgId) throws Exception {

        boolean result;
        // The parsed data object is used if present, else the whole reply is parsed. A missing
        // result reads as false, and a reply that is not a JSON object throws.
        if (responeData != null) {
            result = responeData.optBoolean("result");
        } else {
            result = new JSONObject(reponeString).optBoolean("result");
        }
        response.setData(result);
    }

    @Override
    public void setParams(Map<String, String> params) {
        params.put("device_id", DeviceUtil.getGuestIdentification());
        params.put("client", StringUtil.getResourceString(R.string.client));
        PlayerUserInfo localPlayerInfo = GameManager.INSTANCE.getLocalPlayerInfo();
        params.put("access_token", localPlayerInfo.getToken());
    }
}
