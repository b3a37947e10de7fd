/*
 * Request that signs in with QQ credentials. The constructor keeps the token, open id and
 * nickname. setParams adds them to the parameter map along with the device identifier and the
 * client resource string, and parseResponse maps the JSON body to a LoginInfo stored as the
 * response data.
 */
package com.branetix.extramessage.bili.request;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.model.LoginInfo;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

public class QqLoginRequest extends BaseRequestClient {

    private String token;
    private String openId;
    private String nickname;

    public QqLoginRequest(String token, String openId, String nickname) {
        this.token = token;
        this.openId = openId;
        this.nickname = nickname;
    }

    @Override
    public String getUrl() {
        return new UrlBuilder().setPath("/extramessage/signin/qq")
                .build();
    }

    @Override
    public void parseResponse(ApiResponse response, String json, JSONObject obj, int code, int errCode) throws Exception {
        Logger.ds("QQ登录信息: " + json);
        // The whole json string is mapped to LoginInfo, not a sub-object of obj, and code and
        // errCode are not checked here.
        response.setData((LoginInfo) GsonUtil.INSTANCE.toObject(json, LoginInfo.class));
    }

    @Override
    public void setParams(Map<String, String> map) {
        // device_id and uuid are both filled from the same guest identification, so the server
        // receives one value under two keys.
        map.put("device_id", DeviceUtil.getGuestIdentification());
        map.put("client", StringUtil.getResourceString(R.string.client));
        map.put("uuid", DeviceUtil.getGuestIdentification());
        map.put("token", token);
        map.put("open_id", openId);
        map.put("nickname", nickname);
    }


}
