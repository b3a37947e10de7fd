/*
 * Signs the given access token out on the server and stores the reply's result flag as the
 * response data.
 */
package com.branetix.extramessage.bili.request;

import android.support.annotation.NonNull;

import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

public class SignOutRequest extends BaseRequestClient {
    @NonNull
    private String accessToken;

    public SignOutRequest(@NonNull String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String getUrl() {
        return new UrlBuilder().setPath("/extramessage/signout").build();
    }

    @Override
    public void parseResponse(ApiResponse response, String pResponse, JSONObject jSONObject, int statusCode, int defaultParseCode) throws Exception {
        // If no parsed object is supplied, the raw body is parsed instead. Either way, a missing
        // or non-boolean result gives false, and a body that cannot be parsed throws from the
        // JSONObject constructor.
        if (jSONObject != null) {
            response.setData(jSONObject.optBoolean("result"));
        } else {
            JSONObject json = new JSONObject(pResponse);
            response.setData(json.optBoolean("result"));
        }
    }

    @Override
    public void setParams(Map<String, String> params) {
        // The token sent is the one passed to the constructor, not the current player's, so any
        // token the caller holds can be signed out.
        params.put("access_token", accessToken);
    }
}
