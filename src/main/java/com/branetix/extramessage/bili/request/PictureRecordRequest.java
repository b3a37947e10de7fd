/*
 * Looks up a single picture record by id for the current player. The response data is true only
 * when the reply carries a non-empty dynamic field. The no-argument constructor leaves pictureId
 * null, and that null is put under id as is.
 */
package com.branetix.extramessage.bili.request;

import android.text.TextUtils;

import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

public class PictureRecordRequest extends BaseRequestClient {

    private String pictureId;

    public PictureRecordRequest() {
    }

    public PictureRecordRequest(String pictureId) {
        this.pictureId = pictureId;
    }

    @Override
    public String getUrl() {
        return new UrlBuilder().setPath("/extramessage/picture_record/get").build();
    }

    @Override
    public void parseResponse(ApiResponse response, String pResponse, JSONObject jSONObject, int statusCode, int defaultParseCode) throws Exception {
        Logger.ds(">> 动态图鉴内容: " + pResponse);

        boolean result = false;
         // This is a substring check on the raw body: any reply containing the word errors gives
         // false without reading dynamic.
         if (!pResponse.contains("errors")) {
            String dynamic = jSONObject.optString("dynamic");
            Logger.ds("dynamic: " + dynamic);
            // optString returns an empty string for a missing field, so a reply without dynamic
            // also gives false.
            if (!TextUtils.isEmpty(dynamic)) {
                result = true;
            }
        }
        response.setData(result);
    }

    @Override
    public void setParams(Map<String, String> params) {
        params.put("id", pictureId);
        params.put("access_token", GameManager.INSTANCE.getLocalPlayerInfo().getToken());
    }
}
