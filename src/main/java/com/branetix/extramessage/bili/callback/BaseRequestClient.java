/*
 * Base for each API call. A subclass supplies the URL, fills the POST parameters and parses the
 * JSON. This class builds a BaseRequest, queues it through VolleyManager and reports to a single
 * ResponseListener. Each call fires onStart when sent. Then processResponse runs on Volley's parse
 * thread and handleResponse delivers the same ApiResponse, or onErrorResponse reports a failure.
 * Before parsing, a logged-in player's response is checked for error code 20201, which posts
 * CallTokenInvalidedEvent on EventBus.
 */
package com.branetix.extramessage.bili.callback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.busevents.CallTokenInvalidedEvent;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequestClient implements Response.ErrorListener, Response.Listener {
    private ResponseListener listener;
    private BaseRequest request;
    private boolean fromCache;
    private int requestCode;
    /**
     * Private with no setter, so isSigned is always true and BaseRequest adds a sig to every
     * non-null parameter map.
     */
    private boolean signEnabled = true;
    /**
     * Null until the first sendPost, which replaces it with a new map each time. BaseRequest reads
     * and changes this same map through getParamMap.
     */
    private Map<String, String> params;

    public BaseRequestClient() {
        Logger.getInstance().info("BaseRequestClient", "新建了一个请求  >>>  " + this.getClass().getSimpleName());
    }

    public void onResponse(Object response) {
        handleResponse((ApiResponse) response);
    }

    /**
     * Any exception from the login check or the subclass parser is logged and swallowed, so the
     * request still goes on to onSuccess with whatever the response holds.
     */
    protected void processResponse(ApiResponse response, String rawJson, JSONObject data, int errorCode, int code) {
        try {
            checkLoginErrors(data);
            parseResponse(response, rawJson, data, errorCode, code);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error(e);
        }
    }

    private void checkLoginErrors(JSONObject data) throws JSONException {
        // Offline checks run only for a logged-in player; before login, error bodies are left to
        // the subclass parser.
        boolean hasLogin = GameManager.INSTANCE.getLocalPlayerInfo().hasLogin();
        if (!hasLogin) {
            return;
        }

        // 心跳接口, 直接吞掉， 仅仅记录一下
        if (getUrl().contains("/extramessage/heartbeat")) {
            Logger.ds("--- 是心跳接口...");
            return;
        }

        if (data == null) {
            return;
        }
        String jsonStr = data.toString();
        // A plain text test. Any body containing the word errors, even inside a value, goes on to
        // the full parse below. There, getJSONArray throws when errors is missing or not an array,
        // and processResponse then logs the exception without running parseResponse.
        if (!jsonStr.contains("errors")) {
            return;
        }
        boolean canGoOn = true;
        Logger.d(">> 下线通知: 账号多设备登录 ------ 检测>> 异常!!");
        JSONObject jsonObject = new JSONObject(jsonStr);
        JSONArray errors = jsonObject.getJSONArray("errors");
        if (errors == null || errors.length() <= 0) {
            return;
        }

        Logger.d("parseResponse: 有错误信息");
        // Only the first error entry is examined. -1 marks a code that is missing or not numeric.
        JSONObject object = errors.getJSONObject(0);
        int errorCodeLocal = object.optInt("code", -1);
        if (errorCodeLocal == -1) {
            return;
        }
        String errorMessage = object.optString("message", "空空如也");
        Logger.d(">> parseResponse: 返回码:  \ncode: " + errorCodeLocal + "\t\tmessage: " + errorMessage);
        // Only 20201 raises the offline notice. For example, {"errors":[{"code":20201}]} posts
        // CallTokenInvalidedEvent, while code 500 only logs.
        if (errorCodeLocal == 20201) {
            canGoOn = false;
            Logger.d(">> parseResponse: Error code: 20201 -- 可以弹出下线通知了");
        } else {
            Logger.d(">> parseResponse: 其他情况 还是可以正常玩游戏...");
        }

        if (!canGoOn) {
            Logger.ds("异常情况: 发送下线通知弹窗事件。。");
            EventBus.getDefault().post(new CallTokenInvalidedEvent());
        } else {
            Logger.ds("token正常...");
        }
    }

    public abstract String getUrl();

    public abstract void setParams(Map<String, String> params);

    public abstract void parseResponse(ApiResponse response,
                                       String rawJson, JSONObject data, int errorCode, int code)
            throws Exception;

    public void get() {
        sendGet(false);
    }

    public void sendGet(boolean fromCache) {
        setFromCache(fromCache);
        // This client serves both as the parse and delivery target and as the error listener.
        request = new BaseRequest(Request.Method.GET, getUrl(), this, this);
        // 5000 ms timeout with one retry. A backoff multiplier of 1.0 doubles the timeout, so the
        // retry waits up to 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        // Volley's HTTP cache is off, so fromCache is only a flag copied onto responses.
        request.setShouldCache(false);
        // addToQueue(request) below sets the tag again to "VolleyPatterns", replacing this class
        // name.
        request.setTag(this.getClass().getSimpleName());
        // onStart fires before queueing, so the listener sees a start even for a request that
        // later fails.
        notifyStart();
        VolleyManager.addToQueue(request);
    }

    public void post() {
        sendPost(false);
    }

    public void sendPost(boolean fromCache) {
        setFromCache(fromCache);
        params = new HashMap<String, String>();
        // The subclass fills the fresh map before the request exists, so getParams sees complete
        // values.
        setParams(params);
        setFromCache(fromCache);
        request = new BaseRequest(Request.Method.POST, getUrl(), this, this);
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        request.setShouldCache(false);
        request.setTag(this.getClass().getSimpleName());

        notifyStart();
        VolleyManager.addToQueue(request);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.ds(">> 网络出错了: " + error.getMessage());
        // 没有网络时提示
        if (!ToolUtil.isNetworkAvailable()) {
                notifyFailure(StringUtil.getResourceString(R.string.toast_no_network));
        } else {
                notifyFailure(error.getMessage());
        }
    }

    public void handleResponse(ApiResponse arg0) {
        notifySuccess(arg0);
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    private void notifyStart() {
        // A fresh response carrying only the request code and cache flag, since nothing has been
        // received yet.
        ApiResponse response = new ApiResponse();
        response.setCode(requestCode);
        response.setFromCache(fromCache);
        if (listener != null) {
            listener.onStart(response);
        }
    }

    private void notifyFailure(String error) {
        ApiResponse response = new ApiResponse();
        response.setCode(requestCode);
        response.setFromCache(fromCache);
        response.setMessage(error);
        if (listener != null) {
            listener.onFailure(response);
        }
    }

    private void notifySuccess(ApiResponse response) {
        // Overwrites any code the parser set with requestCode. getCode on a success therefore
        // identifies the call, not a server status.
        response.setCode(requestCode);
        response.setFromCache(fromCache);
        if (listener != null) {
            listener.onSuccess(response);
        }
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public Map<String, String> getParamMap() {
        return params;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public boolean isSigned() {
        return signEnabled;
    }

}
