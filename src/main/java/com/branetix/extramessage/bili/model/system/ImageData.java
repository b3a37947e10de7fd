/*
 * Mutable bean for one chat photo, held both as a drawable id and as an image name, each read and
 * written through plain accessors.
 */
package com.branetix.extramessage.bili.model.system;

/** A photo the character sent in the chat. */
public class ImageData {
    private int imageId;
    private String imageName;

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
}
