package com.branetix.extramessage.bili.busevents;

/** Result of the account SDK's login check. */
public interface BiliLoginSuccessEvent {
    void loginSuccess();

    void loginFailed();
}
