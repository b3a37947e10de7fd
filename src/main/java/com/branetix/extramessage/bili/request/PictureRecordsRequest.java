/*
 * Downloads the player's picture records and merges them into GameManager's local photo store. The
 * token travels in the query string built by getUrl, so setParams adds nothing. parseResponse sets
 * no response data; its only effect is the putPhoto calls.
 */
package com.branetix.extramessage.bili.request;

import com.google.gson.reflect.TypeToken;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PictureRecordsRequest extends BaseRequestClient {


    @Override
    public String getUrl() {

        return new UrlBuilder().setPath("/extramessage/picture_records")
                .addParam("access_token", GameManager.INSTANCE.getLocalPlayerInfo().getToken())
                .build();
    }

    @Override
    public void parseResponse(ApiResponse response, String pResponse, JSONObject jSONObject, int statusCode, int defaultParseCode) throws Exception {
        Logger.ds(">> 服务器的图鉴内容: " + pResponse);

        // The record field holds a JSON array as text. It is decoded into a Set, so repeated ids
        // collapse into one entry.
        Set<String> bilRecords = GsonUtil.INSTANCE.toSet(jSONObject.optString("record"), new TypeToken<Set<String>>() {
        }.getType());

        if (bilRecords != null && !bilRecords.isEmpty()) {
            // Each id is added one at a time. Nothing here removes local photos, so the local
            // store is only ever added to.
            for (String tmp : bilRecords) {
                GameManager.INSTANCE.putPhoto(tmp);
            }
        }
    }

    @Override
    public void setParams(Map<String, String> params) {

    }
}
