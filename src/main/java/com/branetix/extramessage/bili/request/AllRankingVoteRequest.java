/*
 * Requests the all-story feeding-gift ranking from /extramessage/ranking/all, with no query or
 * body parameters. The raw response body is only handed to Logger.ds, and nothing is stored on the
 * ApiResponse.
 */
package com.branetix.extramessage.bili.request;

import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获取投喂礼排行榜
 * 无参数
 *
 */

public class AllRankingVoteRequest extends BaseRequestClient {

    @Override
    public String getUrl() {
        return new UrlBuilder()
                .setPath("/extramessage/ranking/all")
                .build();
    }

    @Override
    public void setParams(Map<String, String> params) {
    }

    @Override
    public void parseResponse(ApiResponse apiResponse, String rawBody, JSONObject data, int errno, int size) throws Exception {
        // Only the raw body is used here; data, errno and size are ignored.
        Logger.ds("投喂榜单头像: \n" + rawBody);
    }
}
