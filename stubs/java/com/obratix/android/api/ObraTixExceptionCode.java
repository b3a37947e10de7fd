// Stand-in for the platform SDK's (com.obratix.android) server-call exception.
package com.obratix.android.api;

public class ObraTixExceptionCode extends Exception {
    public int mCode;

    public ObraTixExceptionCode(int code, String message) {
        super(message);
        mCode = code;
    }
}
