/*
 * Requests the recent feeding gifts for one story. The constructor converts the id with
 * MyUtil.transform. The converted id is placed both in the URL query and in the parameter map, and
 * the raw response is only passed to Logger.ds.
 */
package com.branetix.extramessage.bili.request;

import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MyUtil;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获取最近投喂礼
 *
 */

public class RecentStoryVoteRequest extends BaseRequestClient {
    private String storyId;

    public RecentStoryVoteRequest(String storyId) {
        // The converted id, not the raw argument, is what both getUrl and setParams send.
        this.storyId = MyUtil.transform(storyId);
        Logger.ds(">> 最近提交章节id: " + this.storyId);
    }

    @Override
    public String getUrl() {
        return new UrlBuilder()
                .setPath("/extramessage/ranking/story/recent")
                .addParam("story_id", storyId)  //最近投喂时提交的章节id
                .build();
    }

    @Override
    public void setParams(Map<String, String> params) {
        // This repeats the story_id that getUrl already puts in the query string.
        params.put("story_id", storyId);
    }

    @Override
    public void parseResponse(ApiResponse apiResponse, String rawBody, JSONObject data, int errno, int size) throws Exception {
        Logger.ds("投喂最近获取: json: \n" + apiResponse.getRawBody());
    }
}
