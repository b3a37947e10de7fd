/*
 * Polls the server with the player's token to learn whether the account is still signed in on this
 * device, and stores the answer as a boolean. parseResponse sorts the reply into cases. An errors
 * array whose first code is 20201 gives false, and any other error gives true. A result field is
 * used as given, and a reply with neither gives true. A false outcome posts
 * CallTokenInvalidedEvent on the default EventBus so subscribers can react.
 */
package com.branetix.extramessage.bili.request;

import com.android.volley.VolleyError;
import com.branetix.extramessage.bili.busevents.CallTokenInvalidedEvent;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class HeartbeatRequest extends BaseRequestClient {

    @Override
    public String getUrl() {
        return new UrlBuilder().setPath("/extramessage/heartbeat").build();
    }

    @Override
    public void parseResponse(ApiResponse response, String pResponse, JSONObject jSONObject, int statusCode, int defaultParseCode) throws Exception {
        boolean flag = false;
        String pResponseerrorsStr=jSONObject.toString();

        Logger.ds("下线通知: 返回的json: \n"+pResponseerrorsStr);

        // The test runs on the serialized text, so the word errors anywhere in the reply, even
        // inside a value, sends control into this branch.
        if (pResponseerrorsStr.contains("errors")) {
            Logger.ds("下线通知: 账号多设备登录 ------ 检测>> 异常!!");
            // getJSONArray throws if errors is missing or is not an array, so a reply that only
            // contains the word elsewhere leaves the method by exception before setData runs.
            JSONArray errors = new JSONObject(pResponseerrorsStr).getJSONArray("errors");
            if ((errors != null) && (errors.length() > 0)) {
                Logger.d("parseResponse: 有错误信息");
                // Only the first error is examined; getInt and getString throw if code or message
                // is missing.
                JSONObject error = errors.getJSONObject(0);
                int code = error.getInt("code");
                String message = error.getString("message");
                Logger.d("parseResponse: 返回码:  \ncode: " + code + "\t\tmessage: " + message);
                // 20201 is the only code that keeps flag false in this branch; code 20200, for
                // example, sets flag to true.
                if (code == 20201) {//已下线
                    Logger.d("parseResponse: Error code: 20201 -- 可以弹出下线通知了");
                } else {
                    Logger.d("parseResponse: 其他情况 还是可以正常玩游戏...");
                    flag = true;//其他情况 还是可以正常玩游戏
                }
            } else {
                flag = true;
            }
        }
        else if(pResponseerrorsStr.contains("result")){

            // optBoolean gives false when result cannot be read as a boolean, and that false then
            // triggers the event below.
            flag= jSONObject.optBoolean("result");
            if(flag) {
                Logger.d("parseResponse: 账号多设备登录 ------ 检测>> 正常~~");
            }else{
                Logger.ds("多设备登录检查-出现异常!!!");
            }
        }
        else{
            Logger.ds("下线并没有返回result");
            flag = true;
        }

        response.setData(flag);

        if(!flag) {
            Logger.ds("异常情况: 发送下线通知弹窗事件。。");
            EventBus.getDefault().post(new CallTokenInvalidedEvent());
        }else{
            Logger.ds("测试正常...");
        }


    }

    @Override
    public void setParams(Map<String, String> params) {

        // With an empty token no fields are added, so the request is sent without access_token or
        // device_id.
        if (StringUtil.noEmpty(GameManager.INSTANCE.getLocalPlayerInfo().getToken())) {
            params.put("access_token", GameManager.INSTANCE.getLocalPlayerInfo().getToken());
            params.put("device_id", DeviceUtil.getGuestIdentification());
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // Network errors only log after the base handling; the sign-out event is posted only from
        // parseResponse.
        super.onErrorResponse(error);
        Logger.d("onErrorResponse: 检测多设备 出现 错误的信息");
    }
}
