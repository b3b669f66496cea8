/*
 * Bundles the request code, result code and data of one onActivityResult call. SDKMainActivity
 * builds it and passes it to its Facebook share listener.
 */
package com.games.gp.sdks;

import android.content.Intent;

/**
 * One activity result, handed from SDKMainActivity to the listeners that asked for it.
 */
public class ActivityResultData {
    public int requestCode;
    public int resultCode;
    public Intent intent;

    public ActivityResultData(int requestCode, int resultCode, Intent intent) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.intent = intent;
    }
}
