// Stand-in for the Facebook Audience Network SDK (not served here): the process-wide list of test devices.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AdSettings {
    private static final List<String> sTestDevices = new ArrayList<>();

    private AdSettings() {
    }

    /** Test mode is on while any test device is set. */
    public static synchronized boolean isTestMode(Context context) {
        return !sTestDevices.isEmpty();
    }

    public static synchronized void addTestDevices(Collection<String> deviceIdHashes) {
        sTestDevices.addAll(deviceIdHashes);
    }

    public static synchronized void clearTestDevices() {
        sTestDevices.clear();
    }
}
