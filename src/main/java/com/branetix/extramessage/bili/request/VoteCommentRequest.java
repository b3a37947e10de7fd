/*
 * Posts a comment tied to a payment transaction to /extramessage/payment/comment. setParams fills
 * the token, app and device details, a millisecond nonce, the comment and the transaction id under
 * the key transation_id. It also adds a sig from sign that covers both comment and transaction id.
 * Responses and errors go to the base class first, then to Logger.ds.
 */
package com.branetix.extramessage.bili.request;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MD5Util;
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
 * 提交评论上传
 *
 */

public class VoteCommentRequest extends BaseRequestClient {
    private String comment;
    /**
     * The transaction id is sent as transation_id, and sign reads it from this field rather than
     * taking it as an argument.
     */
    private String transactionId;
    private String extraInfo;

    public VoteCommentRequest(String comment,String transactionId, String extraInfo) {
        this.comment = comment;
        this.transactionId = transactionId;
        this.extraInfo = extraInfo;
    }

    @Override
    public String getUrl() {
        return new UrlBuilder()
                .setPath("/extramessage/payment/comment")
                .build();
    }

    @Override
    public void onResponse(Object response) {
        // The Volley result is cast to ApiResponse, so a response of any other type throws
        // ClassCastException here.
        handleResponse((ApiResponse) response);
    }

    @Override
    public void setParams(Map<String, String> params) {
        // One timestamp feeds both the nonce parameter and sign, keeping the signed and sent nonce
        // identical.
        long nonce = System.currentTimeMillis();
        params.put("access_token", GameManager.INSTANCE.getLocalPlayerInfo().getToken());
        params.put("app_ver", VersionUtil.getAppVersionName());
        params.put("app_os_version", SystemUtil.getSystemVersion());
        params.put("channel", StringUtil.getResourceString(R.string.channel));
        params.put("client", StringUtil.getResourceString(R.string.client));
        params.put("device_name", StringUtil.getResourceString(R.string.device_name));
        params.put("uuid", DeviceUtil.getGuestIdentification());
        params.put("nonce", String.valueOf(nonce));
        params.put("comment", comment);
        params.put("transation_id", transactionId);
        // sig is null when comment is null or empty, even if transactionId is set, because sign
        // checks only the comment.
        params.put("sig", sign(comment, nonce));
    }

    @Override
    public void handleResponse(ApiResponse response) {
        super.handleResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        Logger.ds("保存日志 请求出错了 onErrorResponse: " + error.getMessage());
    }

    @Override
    public void parseResponse(ApiResponse apiResponse, String rawBody, JSONObject data, int errno, int size) throws Exception {
        Logger.ds("投喂评论上传: json: " + apiResponse.getRawBody());
    }

    /**
     * Builds the signature from ten key=value strings, including comment and transation_id. The
     * entries are sorted, joined with &, and followed by &key= and the contact key. The result is
     * passed through MD5Util.MD5 and upper-cased.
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
        paramsList.add("channel=10001");//应用渠道
        paramsList.add("client=android"); //应用平台
        paramsList.add("device_name=异次元通讯4.0");  //智能设备名称
        paramsList.add("uuid=" + DeviceUtil.getGuestIdentification());  //设备Id
        paramsList.add("nonce=" + String.valueOf(nonce));  //时间戳
        paramsList.add("comment=" + params);  //评论
        paramsList.add("transation_id=" + transactionId);  //交易id

        //将数组按照参数名ASCII码从小到大排序
        Collections.sort(paramsList);
        //合并数组中的参数
        StringBuilder sbContent = new StringBuilder();
        // Adds & only between entries; two entries a=1 and b=2 give a=1&b=2.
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
