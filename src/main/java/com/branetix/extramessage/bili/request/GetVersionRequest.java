/*
 * Builds the version-check URL with fixed client and agent query parameters and adds no form
 * parameters. The response is left as received: parseResponse reads the raw body but parses
 * nothing and sets no data, and errors are logged after the base handling.
 */
package com.branetix.extramessage.bili.request;

import com.android.volley.VolleyError;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

/**
 * 新版本更新 APi
 */
public class GetVersionRequest extends BaseRequestClient {

    public GetVersionRequest() {
    }

    @Override
    public String getUrl() {
        return new UrlBuilder()
                .setPath("/extramessage/getversion")
                .addParam("client", "android")
                .addParam("agent", "bilibili")
                .build();
    }

    @Override
    public void parseResponse(ApiResponse response, String reponeString,
                              JSONObject responeData, int errno, int msgId) throws Exception {
        // The value from getRawBody is discarded, so no data is set on the response here.
        response.getRawBody();
    }

    @Override
    public void setParams(Map<String, String> params) {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        Logger.ds("更新请求 出错了 onErrorResponse: " + volleyError.getMessage());
    }
}
