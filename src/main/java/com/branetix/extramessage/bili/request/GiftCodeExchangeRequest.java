/*
 * Redeems a gift code by posting the access token, the client resource string and the code to
 * /extramessage/promotion_code/receive1. parseResponse leaves a string in the ApiResponse data. On
 * a server error it holds "false" and the first error's display_message becomes the message;
 * otherwise it holds the returned story_id, or "false" when that id is empty.
 */
package com.branetix.extramessage.bili.request;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 进行游戏内礼品券兑换
 *
 */

public class GiftCodeExchangeRequest extends BaseRequestClient {
    //礼品券id
    private String code;

    public GiftCodeExchangeRequest(String code) {
        this.code = code;
    }

    @Override
    public String getUrl() {
        return new UrlBuilder()
                .setPath("/extramessage/promotion_code/receive1")
                .build();
    }

    @Override
    public void setParams(Map<String, String> params) {
        params.put("access_token",  GameManager.INSTANCE.getLocalPlayerInfo().getToken());  //应用请求时的 token
        params.put("client", StringUtil.getResourceString(R.string.client)); //应用平台
        params.put("code", code);  //礼品券id
    }

    @Override
    public void parseResponse(ApiResponse apiResponse, String rawBody, JSONObject data, int errno, int size) throws Exception {
        Logger.ds(">>礼品码兑换: " + rawBody);
        //data 字段可能为错误数组(见 errors), 否则取 story_id
        //先判断有errrors
        if (data.has("errors")) {
            JSONArray array = data.optJSONArray("errors");
            if (array != null && array.length() > 0) {
                JSONObject o = array.optJSONObject(0);
                if (o != null) {
                    //取兑换失败信息, 赋值到 data 字段
                    apiResponse.setMessage(o.optString("display_message"));
                    apiResponse.setData("false");
                    return;

                }
            }
        }

        //取故事id
        String storyId = data.getString("story_id");
        if (StringUtil.isEmpty(storyId)) {
            apiResponse.setData("false");  //无 storyid 即为错误
        } else {
            apiResponse.setData(storyId);
        }

    }
}
