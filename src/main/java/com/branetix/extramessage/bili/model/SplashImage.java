/*
 * Immutable record of one splash picture: its drawable resource id together with the width and
 * height, in pixels, that it was drawn for, all fixed when constructed.
 */
package com.branetix.extramessage.bili.model;

/** A full-screen image drawable with the pixel size it was made for. */
public class SplashImage {
    private final int imageWidth;
    private final int imageHeight;
    private final int imageResourceId;

    /**
     * The arguments are width, height, then the resource id.
     */
    public SplashImage(int imageWidth, int imageHeight, int imageResourceId) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageResourceId = imageResourceId;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }
}
