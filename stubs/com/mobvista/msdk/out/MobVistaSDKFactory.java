// Stand-in for the Mobvista SDK (not served here): hands out the one SDK, which keeps the app id and key it is initialised with.
package com.mobvista.msdk.out;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mobvista.msdk.MobVistaSDK;

import java.util.HashMap;
import java.util.Map;

public final class MobVistaSDKFactory {
    private static final String TAG = "MobVistaSDK";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_APP_KEY = "appKey";

    private static MobVistaSDK sSdk = null;

    private MobVistaSDKFactory() {
    }

    public static synchronized MobVistaSDK getMobVistaSDK() {
        if (sSdk == null) {
            sSdk = new Sdk();
        }
        return sSdk;
    }

    private static final class Sdk implements MobVistaSDK {
        private final Map<String, String> mConfiguration = new HashMap<>();

        @Override
        public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
            Map<String, String> map = new HashMap<>();
            map.put(KEY_APP_ID, appId);
            map.put(KEY_APP_KEY, appKey);
            return map;
        }

        @Override
        public synchronized void init(Map<String, String> configuration, Context context) {
            // Only stores the configuration and logs empty values; the real SDK also contacts its
            // servers, and the context goes unused here.
            mConfiguration.clear();
            mConfiguration.putAll(configuration);
            if (TextUtils.isEmpty(mConfiguration.get(KEY_APP_ID)) || TextUtils.isEmpty(mConfiguration.get(KEY_APP_KEY))) {
                Log.e(TAG, "init: empty app id or app key");
            }
        }
    }
}
