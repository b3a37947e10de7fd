/*
 * Signs in through Weibo by posting the Weibo token, Weibo user id and nickname together with
 * device details. The reply is mapped to LoginInfo and set as the response data, which is null if
 * Gson cannot map it; nothing is stored locally here.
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

public class WeiboLoginRequest extends BaseRequestClient {

    private String weiboToken;
    private String weiboUid;
    private String nickname;

    public WeiboLoginRequest(String weiboToken, String weiboUid, String nickname) {
        this.weiboToken = weiboToken;
        this.weiboUid = weiboUid;
        this.nickname = nickname;
    }

    @Override
    public String getUrl() {
        return new UrlBuilder()
                .setPath("/extramessage/signin/sina_weibo")
                .build();
    }

    @Override
    public void parseResponse(ApiResponse response, String reponeString, JSONObject responeData,
                              int errno, int msgId) throws Exception {
        LoginInfo localPlayerInfo = GsonUtil.INSTANCE.toObject(reponeString, LoginInfo.class);
        response.setData(localPlayerInfo);
    }

    @Override
    public void setParams(Map<String, String> params) {
        params.put("device_id", DeviceUtil.getGuestIdentification());
        params.put("client", StringUtil.getResourceString(R.string.client));
        // uuid carries the same guest identification value as device_id.
        params.put("uuid", DeviceUtil.getGuestIdentification());
        params.put("weibo_token", weiboToken);
        params.put("weibo_uid", weiboUid);
        params.put("nickname", nickname);
    }
}
