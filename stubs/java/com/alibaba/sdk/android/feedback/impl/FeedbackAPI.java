// Stand-in for the Alibaba feedback SDK: records what it is given; the unread count is what the
// stand-in holds (none, so 0). The feedback screen is a web service not available here.
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAPI {
    public static final List<String> events = new ArrayList<>();
    public static int unreadCount;
    public static JSONObject appExtInfo;

    public static void init(Context context, String appKey, String appSecret) {
        events.add("init " + appKey);
    }

    public static void getFeedbackUnreadCount(final IUnreadCountCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(unreadCount);
            }
        });
    }

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void openFeedbackActivity() {
        events.add("open");
    }
}
