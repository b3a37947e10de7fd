/*
 * Requests the overall feeding ranking for one story. The constructor converts the id with
 * MyUtil.transform, and getUrl sends it as the story_id query parameter. setParams adds nothing,
 * and the raw response is only passed to Logger.ds.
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
 * 投喂总榜 获取
 *
 */

public class StoryRankingVoteRequest extends BaseRequestClient {
    private String storyId;

    public StoryRankingVoteRequest(String storyId) {
        // The conversion runs once here, so each getUrl call reuses the stored result.
        this.storyId = MyUtil.transform(storyId);
        Logger.ds(">> 总榜提交章节id: " + this.storyId);
    }

    @Override
    public String getUrl() {
        return new UrlBuilder()
                .setPath("/extramessage/ranking/story")
                .addParam("story_id", storyId)  //投喂总榜时提交的章节id
                .build();
    }

    @Override
    public void setParams(Map<String, String> params) {
    }

    @Override
    public void parseResponse(ApiResponse apiResponse, String rawBody, JSONObject data, int errno, int size) throws Exception {
        // data and errno are not inspected, so nothing is set on the ApiResponse.
        Logger.ds("投喂总榜获取: json: \n" + apiResponse.getRawBody());
    }

}
