/*
 * Fetches the saved diary from /extramessage/diary/get. The local player's token is read once in
 * the constructor and sent as the access_token query parameter, with no body parameters.
 * parseResponse sets nothing on the ApiResponse.
 */
package com.branetix.extramessage.bili.request;

import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

public class DiaryFetchRequest extends BaseRequestClient {
    String token = "";

    public DiaryFetchRequest() {
        // The token is captured when the request object is built, so a token that changes
        // afterwards is not seen by this instance's getUrl.
        token = GameManager.INSTANCE.getLocalPlayerInfo().getToken();
    }

    @Override
    public String getUrl() {
        return new UrlBuilder()
                .setPath("/extramessage/diary/get")
                .addParam("access_token", token)
                .build();
    }

    @Override
    public void setParams(Map<String, String> params) {
    }


    @Override
    public void parseResponse(ApiResponse apiResponse, String rawBody, JSONObject data, int errno, int size) throws Exception {
        apiResponse.getRawBody();
    }
}
