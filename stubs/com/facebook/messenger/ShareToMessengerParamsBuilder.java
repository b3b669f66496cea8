// Stand-in for the Messenger part of the Facebook SDK (Messenger cannot be reached here): builds ShareToMessengerParams.
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParamsBuilder {
    final Uri mUri;
    final String mMimeType;
    String mMetaData;

    ShareToMessengerParamsBuilder(Uri uri, String mimeType) {
        mUri = uri;
        mMimeType = mimeType;
    }

    public ShareToMessengerParamsBuilder setMetaData(String metaData) {
        mMetaData = metaData;
        return this;
    }

    public ShareToMessengerParams build() {
        return new ShareToMessengerParams(this);
    }
}
