// Stand-in for the Facebook SDK (its servers cannot be reached here): the error of a Graph request the stand-in refused.
package com.facebook;

public final class FacebookRequestError {
    private final String mText;

    /**
     * Only the text for toString is kept in this stub; the Facebook SDK's class also offers
     * getters such as getErrorCode and getErrorMessage.
     */
    FacebookRequestError(int errorCode, String errorType, String errorMessage) {
        mText = "{errorCode: " + errorCode + ", errorType: " + errorType + ", errorMessage: " + errorMessage + "}";
    }

    @Override
    public String toString() {
        return mText;
    }
}
