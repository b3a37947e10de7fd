/*
 * Mutable bean for one timeline post. The picture is held both as a drawable id and as an image
 * name, alongside the post's text, each read and written through plain accessors.
 */
package com.branetix.extramessage.bili.model.system;

/** A timeline post the character published: picture and text. */
public class DynamicData {
    private int imageId;
    private String imageName;
    private String content;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
