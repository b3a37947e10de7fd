/*
 * Asks the server whether this app version and channel are under review, and stores the inverted
 * answer as a boolean. The address is formatted once, at construction, from the app version and
 * the UMENG_CHANNEL meta-data, so setParams adds nothing.
 */
package com.branetix.extramessage.bili.request;

import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.util.Map;

import org.json.JSONObject;

public class InReviewRequest extends BaseRequestClient {

    String appVersion = EXmsgApp.getInstance().getAppVersion();
    String channel = ToolUtil.getAppMetaData(EXmsgApp.getContext(), "UMENG_CHANNEL");
    String urlTemplate = "http://api.example/app/in_review?app_ver=%1$s&channel=%2$s";
    /**
     * Field initializers run in declaration order, so appVersion, channel and the template are all
     * set before this format call reads them.
     */
    String url = String.format(urlTemplate, appVersion, channel);

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void parseResponse(ApiResponse response, String pResponse, JSONObject jSONObject, int statusCode, int defaultParseCode) throws Exception {
        boolean result = false;
        try {

            JSONObject ot = new JSONObject(pResponse);
            if (ot.has("result") && ot.getString("result").equals("true")) {
                result = true;
            } else {
                result = false;
            }
            // After the inversion, a result of "true" becomes false, and a missing or different
            // result becomes true.
            result = !result;//取反

        } catch (Exception e) {
            e.printStackTrace();
        }

        response.setData(result);

    }

    @Override
    public void setParams(Map<String, String> params) {

    }

}
