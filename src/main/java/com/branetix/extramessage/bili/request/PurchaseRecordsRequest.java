/*
 * Fetches purchase records from either a signed-in or a guest endpoint, depending on whether the
 * current player had a token when this object was created. That one flag decides the path, which
 * identifying field is sent, and whether the list is read from a field or from the whole body. The
 * parsed PurchaseInfo list is stored with setDataList.
 */
package com.branetix.extramessage.bili.request;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.model.PurchaseInfo;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class PurchaseRecordsRequest extends BaseRequestClient {

    /**
     * Evaluated once during construction; getUrl, setParams and parseResponse all read this
     * captured value, not the live token.
     */
    private boolean hasAccessToken = StringUtil.noEmpty(GameManager.INSTANCE.getLocalPlayerInfo().getToken());

    @Override
    public String getUrl() {
        return new UrlBuilder().setPath(hasAccessToken ? "/extramessage/purchase_records" : "/payment/purchase_records").build();
    }

    @Override
    public void parseResponse(ApiResponse response, String pResponse, JSONObject jSONObject, int statusCode, int defaultParseCode) throws Exception {
        Logger.ds("服务器恢复投喂记录: " + pResponse);

        // When signed in, the list sits as text in the records field; as a guest, the whole body
        // is the list.
        response.setDataList(hasAccessToken ? GsonUtil.INSTANCE.toList(jSONObject.optString("records"),
                new TypeToken<ArrayList<PurchaseInfo>>() {
                }.getType()) : GsonUtil.INSTANCE.toList(pResponse, new TypeToken<ArrayList<PurchaseInfo>>() {
        }.getType()));
    }

    @Override
    public void setParams(Map<String, String> params) {
        if (hasAccessToken) {
            // Only the choice of branch comes from the flag; the token value itself is read fresh
            // at this point.
            params.put("access_token", GameManager.INSTANCE.getLocalPlayerInfo().getToken());
        } else {
            params.put("device_id", DeviceUtil.getGuestIdentification());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }

}
