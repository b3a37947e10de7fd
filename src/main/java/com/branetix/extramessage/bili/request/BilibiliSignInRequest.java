/*
 * Builds the sign-in request that sends an access token and uid and reads the reply as a
 * LoginInfo. setParams fills the form with app, system and device details and a millisecond nonce,
 * then passes that same nonce to buildSignature to compute the sig field. parseResponse maps the
 * whole raw body onto LoginInfo through GsonUtil and stores it as the response data.
 */
package com.branetix.extramessage.bili.request;

import android.text.TextUtils;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.model.LoginInfo;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.MD5Util;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.SystemUtil;
import com.branetix.extramessage.bili.util.UrlBuilder;
import com.branetix.extramessage.bili.util.VersionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class BilibiliSignInRequest extends BaseRequestClient {

    private String accessToken;
    private String uid;

    public BilibiliSignInRequest(String accessToken, String accessUid) {
        this.accessToken = accessToken;
        this.uid = accessUid;
    }

    @Override
    public String getUrl() {
        return new UrlBuilder().setPath("/extramessage/signin/bilibili").build();
    }

    @Override
    public void parseResponse(ApiResponse response, String pResponse, JSONObject jSONObject, int statusCode, int defaultParseCode) throws Exception {
        response.setData((LoginInfo) GsonUtil.INSTANCE.toObject(pResponse, LoginInfo.class));
    }

    @Override
    public void setParams(Map<String, String> params) {
        // One clock reading feeds both the nonce field and the signature, so the two carry the
        // same number; reading the clock twice could give two different values.
        long nonce = System.currentTimeMillis();
        params.put("access_token", accessToken);
        params.put("uid", uid);
        params.put("app_ver", VersionUtil.getAppVersionName());
        params.put("app_os_version", SystemUtil.getSystemVersion());
        params.put("device_id", DeviceUtil.getGuestIdentification());
        params.put("channel", StringUtil.getResourceString(R.string.channel));
        params.put("client", StringUtil.getResourceString(R.string.client));
        params.put("device_name", StringUtil.getResourceString(R.string.device_name));
        params.put("uuid", DeviceUtil.getGuestIdentification());
        params.put("nonce", String.valueOf(nonce));
        // When uid is null or empty, buildSignature returns null, and that null is what gets put
        // under sig.
        params.put("sig", buildSignature(uid, nonce));
    }

    /**
     * Returns null for a null or empty uid. Otherwise it builds key=value strings, sorts them,
     * joins them with &, appends the contact key, takes the MD5 and upper-cases it. Sorting is
     * plain string order, so access_token= comes before app_os_version=, which comes before
     * app_ver= because 'o' sorts before 'v'.
     */
    private String buildSignature(String uid, long nonce) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        ArrayList<String> list = new ArrayList();
        list.add("access_token=" + this.accessToken);
        list.add("app_ver=" + VersionUtil.getAppVersionName());
        list.add("app_os_version=" + SystemUtil.getSystemVersion());
        list.add("channel=10001");
        list.add("client=android");
        list.add("device_name=异次元通讯4.0");
        list.add("uuid=" + DeviceUtil.getGuestIdentification());
        list.add("nonce=" + String.valueOf(nonce));
        list.add("uid=" + uid);
        // Whole entries are compared, so the field name decides the order; the loop below puts &
        // only between entries, never after the last one.
        Collections.sort(list);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            builder.append((String) list.get(i));
            if (i != list.size() - 1) {
                builder.append("&");
            }
        }
        // Added after sorting and joining, so the key part is left out of the sort and always ends
        // the signed text.
        builder.append("&key=" + AppConfig.getContactKey());
        return MD5Util.MD5(builder.toString()).toUpperCase();
    }
}
