package com.branetix.extramessage.bili.model;

/** A topic of the community app, shown as a tag on the profile. */
public class CiyoTopic {
    private final int topicId;
    private final String name;

    public CiyoTopic(int topicId, String name) {
        this.topicId = topicId;
        this.name = name;
    }

    public int getTopicId() {
        return topicId;
    }
}
