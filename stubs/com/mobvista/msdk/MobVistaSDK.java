// Stand-in for the Mobvista SDK (not served here): the SDK entry, got from MobVistaSDKFactory.
package com.mobvista.msdk;

import android.content.Context;

import java.util.Map;

public interface MobVistaSDK {
    Map<String, String> getMVConfigurationMap(String appId, String appKey);

    void init(Map<String, String> configuration, Context context);
}
