/*
 * Fetches the gift tickets for one story. The constructor converts the given id with
 * MyUtil.transform. getUrl puts the token, app and device details, a fresh millisecond nonce, the
 * story id and a signature into the query string, while setParams adds nothing. parseResponse
 * turns the records field into a list of GiftTicketInfo through GsonUtil.
 */
package com.branetix.extramessage.bili.request;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.model.GiftTicketInfo;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.GsonUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MD5Util;
import com.branetix.extramessage.bili.util.MyUtil;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.SystemUtil;
import com.branetix.extramessage.bili.util.UrlBuilder;
import com.branetix.extramessage.bili.util.VersionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求礼品券列表
 *
 */

public class GiftTicketListRequest extends BaseRequestClient {
    /**
     * Holds the converted id, which is both sent as story_id and covered by sign.
     */
    private String storyId;

    public GiftTicketListRequest(String id) {
        String s = MyUtil.transform(id);
        Logger.ds("转换后的 storyid: " + s);
        this.storyId = s;
    }

    @Override
    public String getUrl() {
        // Every getUrl call takes a new nonce and signature, so two calls give different URLs;
        // within one call the same nonce goes to the nonce parameter and to sign.
        long nonce = System.currentTimeMillis();
        return new UrlBuilder()
                .setPath("/extramessage/promotion_code/story")
                .addParam("access_token", GameManager.INSTANCE.getLocalPlayerInfo().getToken())
                .addParam("app_ver", VersionUtil.getAppVersionName())
                .addParam("app_os_version", SystemUtil.getSystemVersion())
                .addParam("channel", StringUtil.getResourceString(R.string.channel))
                .addParam("client", StringUtil.getResourceString(R.string.client))
                .addParam("device_name", StringUtil.getResourceString(R.string.device_name))
                .addParam("uuid", DeviceUtil.getGuestIdentification())
                .addParam("nonce", String.valueOf(nonce))
                .addParam("story_id", storyId)
                .addParam("sig", sign(storyId, nonce))
                .build();
    }

    @Override
    public void setParams(Map<String, String> params) {
    }

    @Override
    public void parseResponse(ApiResponse apiResponse, String rawBody, JSONObject data, int errno, int size) throws Exception {
        // optString returns an empty string when records is missing, and that empty text is still
        // handed to GsonUtil.
        String records = data.optString("records");
        apiResponse.setDataList(GsonUtil.INSTANCE.toList(records, new TypeToken<ArrayList<GiftTicketInfo>>() {
        }.getType()));
    }



    /**
     * Builds the signature from nine key=value strings. Channel, client and device_name come from
     * the same resource strings used in getUrl. The entries are sorted, joined with &, and
     * followed by &key= and the contact key, then passed through MD5Util.MD5 and upper-cased.
     */
    private String sign(String params, long nonce) {
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        //将应用请求参数封装到数组
        List<String> paramsList = new ArrayList<>();
        paramsList.add("access_token=" + GameManager.INSTANCE.getLocalPlayerInfo().getToken()); //应用请求时的 token
        paramsList.add("app_ver=" + VersionUtil.getAppVersionName());  //应用版本号
        paramsList.add("app_os_version=" + SystemUtil.getSystemVersion());  //应用操作系统的版本号
        paramsList.add("channel=" + StringUtil.getResourceString(R.string.channel));//应用渠道
        paramsList.add("client=" + StringUtil.getResourceString(R.string.client)); //应用平台
        paramsList.add("device_name=" + StringUtil.getResourceString(R.string.device_name));  //智能设备名称
        paramsList.add("uuid=" + DeviceUtil.getGuestIdentification());  //设备Id
        paramsList.add("nonce=" + String.valueOf(nonce));  //时间戳
        paramsList.add("story_id=" + params);  //章节id

        //将数组按照参数名ASCII码从小到大排序
        Collections.sort(paramsList);
        //合并数组中的参数
        StringBuilder sbContent = new StringBuilder();
        // Puts & only between entries, so a=1 and b=2 become a=1&b=2.
        for (int i = 0; i < paramsList.size(); i++) {
            sbContent.append(paramsList.get(i));
            if (!(i == paramsList.size() - 1)) {  //最后一个元素后面什么都不用加
                sbContent.append("&");
            }
        }
        //加入联系信息key
        sbContent.append("&key=").append(AppConfig.getContactKey());

        //对合并后的字符串进行MD5加密后的大写字符串
        String md5 = MD5Util.MD5(sbContent.toString());
        return md5.toUpperCase();
    }
}
