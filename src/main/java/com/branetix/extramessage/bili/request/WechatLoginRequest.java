/*
 * Signs in through WeChat by posting the given access token, open id and nickname together with
 * device details. The reply is mapped to LoginInfo and set as the response data; nothing is stored
 * locally here.
 */
package com.branetix.extramessage.bili.request;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.model.LoginInfo;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

public class WechatLoginRequest extends BaseRequestClient {

    private String accessToken;
    private String openId;
    private String nickname;

    public WechatLoginRequest(String accessToken, String openId, String nickname) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.nickname = nickname;
    }

    @Override
    public String getUrl() {
        return new UrlBuilder()
                .setPath("/extramessage/signin/wechat")
                .build();
    }

    @Override
    public void parseResponse(ApiResponse response, String reponeString, JSONObject responeData,
                              int errno, int msgId) throws Exception {
        LoginInfo localPlayerInfo = GsonUtil.INSTANCE.toObject(reponeString, LoginInfo.class);
        // Set even when Gson yields null, so the data may be null.
        response.setData(localPlayerInfo);
    }

    @Override
    public void setParams(Map<String, String> params) {
        params.put("device_id", DeviceUtil.getGuestIdentification());
        params.put("client", StringUtil.getResourceString(R.string.client));
        // uuid carries the same guest identification value as device_id.
        params.put("uuid", DeviceUtil.getGuestIdentification());
        params.put("access_token", accessToken);
        params.put("open_id", openId);
        params.put("nickname", nickname);
    }
}
