/*
 * Sends a profile update for the holder of an access token and, on a confirmed success, mirrors
 * the change into the locally saved player info. setParams puts the token and eight other fields
 * into the form map. parseResponse reads the reply's result flag and then updates and saves
 * GameManager's local player record. A reply whose text mentions errors is treated as a
 * sensitive-word rejection instead.
 */
package com.branetix.extramessage.bili.request;

import android.support.annotation.NonNull;

import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.model.PlayerUserInfo;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.UrlBuilder;

import java.util.Map;

import org.json.JSONObject;

/**
 * Setters chain and only fill fields. Every field is sent whether set or not, and on success the
 * profile fields that were set, and the user id, overwrite the local player info.
 */
public class ProfileUpdateRequest extends BaseRequestClient {
    @NonNull
    private String accessToken;
    private String nickname;
    private String avatar;
    private String gender;
    private String signature;
    private String age;
    private String birthday;
    private String location;
    private String userId;

    public ProfileUpdateRequest(@NonNull String accessToken) {
        this.accessToken = accessToken;
    }

    public ProfileUpdateRequest setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public ProfileUpdateRequest setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public ProfileUpdateRequest setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public ProfileUpdateRequest setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public ProfileUpdateRequest setAge(String age) {
        this.age = age;
        return this;
    }

    public ProfileUpdateRequest setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public ProfileUpdateRequest setLocation(String location) {
        this.location = location;
        return this;
    }

    public ProfileUpdateRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public String getUrl() {
        return new UrlBuilder()
                .setPath("/extramessage/profile/update")
                .build();
    }

    @Override
    public void parseResponse(ApiResponse response, String reponeString, JSONObject responeData,
                              int errno, int msgId) throws Exception {
        Logger.ds("修改个人资料: " + reponeString);

        // The check is a plain substring match on the whole reply text, so the word "errors"
        // anywhere in it takes the rejection branch.
        if (!reponeString.contains("errors")) {
            boolean result;
            // The parsed data object is used when present; otherwise the full reply is parsed
            // again, which throws a JSONException if it is not a JSON object. A missing or
            // non-boolean result reads as false, and the local record is then left untouched.
            if (responeData != null) {
                result = responeData.optBoolean("result");
            } else {
                result = new JSONObject(reponeString).optBoolean("result");
            }
            response.setData(result);

            // Only the profile fields the caller set are copied; one still null here keeps its
            // stored value. The user id is copied as it is: it names the diary and word files.
            if (result) {
                PlayerUserInfo localPlayerInfo = GameManager.INSTANCE.getLocalPlayerInfo();
                // The local record ends up holding the token that made this successful update.
                localPlayerInfo.setToken(accessToken);
                if (avatar != null) localPlayerInfo.setAvatar(avatar);
                if (age != null) localPlayerInfo.setAge(age);
                if (signature != null) localPlayerInfo.setSignature(signature);
                if (gender != null) localPlayerInfo.setGender(gender);
                if (location != null) localPlayerInfo.setLocation(location);
                if (nickname != null) localPlayerInfo.setNickname(nickname);
                if (birthday != null) localPlayerInfo.setBirthday(birthday);
                localPlayerInfo.setUserid(userId);
                localPlayerInfo.save();
            }
        } else {
            // The message is always this fixed sensitive-word notice, whatever the server said,
            // and data is false, so callers see the same data type as for a failed result.
            response.setMessage("内容包含敏感词，请修改后再发布");
            response.setData(false);
            Logger.ds("内容包含敏感词，请修改后再发布...");
        }
    }

    @Override
    public void setParams(Map<String, String> params) {
        params.put("access_token", accessToken);
        // Fields that were never set are put here as null values.
        params.put("nickname", nickname);
        params.put("avatar_url", avatar);
        params.put("gender", gender);
        params.put("signature", signature);
        params.put("age", age);
        params.put("birthday", birthday);
        params.put("location", location);
        params.put("user_id", userId);

        Logger.ds("--- 更新个人资料所要提交的参数: ");
        for (Map.Entry<String, String> startClick : params.entrySet()) {
            // The token is masked so it never reaches the log.
            String value = "access_token".equals(startClick.getKey()) ? "***" : startClick.getValue();
            Logger.d(startClick.getKey() + ":\t\t"+ value);
        }
    }
}
