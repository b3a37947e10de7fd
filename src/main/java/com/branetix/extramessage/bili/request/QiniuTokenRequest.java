/*
 * Fetches an upload token for Qiniu storage, caches its token, bucket and expiry in PrefsStore
 * under qn_token, qn_bucket and qn_expire, and returns the parsed QiniuInfo as response data. No
 * parameters are sent.
 */
package com.branetix.extramessage.bili.request;

import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.model.QiniuInfo;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

public class QiniuTokenRequest extends BaseRequestClient {

    public QiniuTokenRequest() {
    }

    @Override
    public String getUrl() {
        return new UrlBuilder().setPath("/upload/qiniu/token").build();
    }

    @Override
    public void parseResponse(ApiResponse response, String pResponse, JSONObject jSONObject, int statusCode, int defaultParseCode) throws Exception {
        QiniuInfo entity = (QiniuInfo) GsonUtil.INSTANCE.toObject(pResponse, QiniuInfo.class);
        // A body that does not map to QiniuInfo leaves the earlier cached values in place and
        // stores null as the data.
        if (entity != null) {
            PrefsStore.putString("qn_token", entity.getToken());
            PrefsStore.putString("qn_bucket", entity.getBucket());
            PrefsStore.put("qn_expire", entity.getExpires_at());
        }
        response.setData(entity);

    }

    @Override
    public void setParams(Map<String, String> params) {

    }
}
