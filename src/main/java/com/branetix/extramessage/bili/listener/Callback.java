/*
 * Callbacks marking when a task starts, finishes or fails.
 */
package com.branetix.extramessage.bili.listener;

/**
 * 回调
 */
public interface Callback {

    void onStart();

    void onFinish();

    void onError();

}
