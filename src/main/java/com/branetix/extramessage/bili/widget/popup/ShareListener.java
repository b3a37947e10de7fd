package com.branetix.extramessage.bili.widget.popup;

/**
 * The share targets offered by SharePopup.
 */
public interface ShareListener {
    void shareToQq();

    void shareToQzone();

    void shareToWechat();

    void shareToWechatMoments();

    void shareToWeibo();
}
