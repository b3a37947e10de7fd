// Stand-in for the platform SDK's (com.obratix.android) error value.
package com.obratix.android.callbacklistener;

public class ObraTixError {
    private final int code;
    private final String message;

    public ObraTixError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
