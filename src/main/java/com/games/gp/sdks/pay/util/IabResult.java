package com.games.gp.sdks.pay.util;

/**
 * The outcome of an in-app billing call: success or failure, with a message.
 */
public class IabResult {
    private final boolean mSuccess;
    private final String mMessage;

    IabResult(boolean success, String message) {
        mSuccess = success;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public boolean isFailure() {
        return !mSuccess;
    }

    public String getMessage() {
        return mMessage;
    }
}
