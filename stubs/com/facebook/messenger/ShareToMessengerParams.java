// Stand-in for the Messenger part of the Facebook SDK (Messenger cannot be reached here): what to send to Messenger.
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParams {
    public final Uri uri;
    public final String mimeType;
    public final String metaData;

    ShareToMessengerParams(ShareToMessengerParamsBuilder builder) {
        uri = builder.mUri;
        mimeType = builder.mMimeType;
        metaData = builder.mMetaData;
    }

    public static ShareToMessengerParamsBuilder newBuilder(Uri uri, String mimeType) {
        return new ShareToMessengerParamsBuilder(uri, mimeType);
    }
}
