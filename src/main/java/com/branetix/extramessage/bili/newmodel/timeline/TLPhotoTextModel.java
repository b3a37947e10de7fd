package com.branetix.extramessage.bili.newmodel.timeline;

/** A moment on the character's profile: text and picture of a timeline message. */
public class TLPhotoTextModel {
    private final String id;
    private String content;
    private String photoid;

    /** @param id the timeline message's id; null marks the profile header row */
    public TLPhotoTextModel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhotoid() {
        return photoid;
    }

    public void setPhotoid(String photoid) {
        this.photoid = photoid;
    }
}
