// Stand-in for the Messenger part of the Facebook SDK (Messenger cannot be reached here): builds ShareToMessengerParams.
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParamsBuilder {
    private final Uri mUri;
    private final String mMimeType;
    private String mMetaData;

    ShareToMessengerParamsBuilder(Uri uri, String mimeType) {
        if (uri == null) {
            throw new NullPointerException("Must provide non-null uri");
        }
        if (mimeType == null) {
            throw new NullPointerException("Must provide mimeType");
        }
        mUri = uri;
        mMimeType = mimeType;
    }

    public ShareToMessengerParamsBuilder setMetaData(String metaData) {
        mMetaData = metaData;
        return this;
    }

    Uri getUri() {
        return mUri;
    }

    String getMimeType() {
        return mMimeType;
    }

    String getMetaData() {
        return mMetaData;
    }

    public ShareToMessengerParams build() {
        return new ShareToMessengerParams(this);
    }
}
