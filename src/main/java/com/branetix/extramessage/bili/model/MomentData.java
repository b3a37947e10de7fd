/*
 * Pairs a picture resource id with its caption for one moment picture, with no logic of its own.
 * Unlike the other model classes here, it does not implement Serializable.
 */
package com.branetix.extramessage.bili.model;

/**
 * 摄影时刻：存储回想画面的数据
 */
public class MomentData {
    /**
     * 此张照片图片资源
     */
    private int pictureResourceId;
    /**
     * 此张照片的说明文字
     */
    private String content;

    /**
     * The resource id is 0 until set.
     */
    public int getPictureResourceId() {
        return pictureResourceId;
    }

    public void setPictureResourceId(int pictureResourceId) {
        this.pictureResourceId = pictureResourceId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
