// Stand-in for the platform SDK's (com.obratix.android) account-state listener.
package com.obratix.android.callbacklistener;

public interface AccountCallBackListener {
    void onAccountInvalid();
}
