/*
 * Turns sends from any thread into OnHandlerMessage calls on the main thread, through one lazily
 * made Handler per instance.
 */
package com.games.gp.sdks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Base of the SDK's modules that work on the main thread: each message sent here is handed to
 * OnHandlerMessage from the main looper.
 */
public abstract class HandlerAble {
    private Handler mHandler = null;

    private Handler GetHandler() {
        // Created on the first send and then kept, so every message of one instance goes through
        // the same Handler. It is bound to the main looper whichever thread sends.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    OnHandlerMessage(msg);
                }
            };
        }
        return mHandler;
    }

    public void SendMessage(Message msg) {
        GetHandler().sendMessage(msg);
    }

    public void SendEmptyMessage(int what) {
        GetHandler().sendEmptyMessage(what);
    }

    protected abstract void OnHandlerMessage(Message msg);
}
