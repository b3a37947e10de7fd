/*
 * Uploads the full set of locally collected pictures and stores the server's result flag as the
 * response data. setParams serializes GameManager.getAllPhotos() to JSON text under record. It
 * sends the constructor's token, or the current player's token when that one is null or empty.
 */
package com.branetix.extramessage.bili.request;

import android.text.TextUtils;

import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

public class PictureRecordAddRequest extends BaseRequestClient {

    private String accessToken;

    public PictureRecordAddRequest(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String getUrl() {
        return new UrlBuilder().setPath("/extramessage/picture_records/add").build();
    }

    @Override
    public void parseResponse(ApiResponse response, String pResponse, JSONObject jSONObject, int statusCode, int defaultParseCode) throws Exception {
        Logger.ds(">> 提交至服务器图鉴: " + pResponse);
        boolean result = false;
        // When no parsed object is supplied, the raw body is parsed here instead; a missing or
        // non-boolean result gives false.
        if (jSONObject != null) {
            result = jSONObject.optBoolean("result");
        } else {
            result = new JSONObject(pResponse).optBoolean("result");
        }
        response.setData(result);
    }

    @Override
    public void setParams(Map<String, String> params) {
        params.put("access_token", TextUtils.isEmpty(accessToken) ? GameManager.INSTANCE.getLocalPlayerInfo().getToken() : accessToken);
        // The snapshot is taken when setParams runs, so photos added after that point are not part
        // of this upload.
        String record = GsonUtil.INSTANCE.toString(GameManager.INSTANCE.getAllPhotos());
        Logger.ds("picRecords: "+record);
        params.put("record",record );

    }
}
