// Stand-in for the AdMob SDK (Google Mobile Ads, not served here): an ad request that only carries its test devices.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
    /** Reported by a load whose ad unit id is empty. */
    static final int ERROR_CODE_INVALID_REQUEST = 1;
    /** Reported by a load that succeeds but gets no ad back (no fill). */
    public static final int ERROR_CODE_NO_FILL = 3;

    final List<String> mTestDevices;

    private AdRequest(Builder builder) {
        mTestDevices = new ArrayList<>(builder.mTestDevices);
    }

    public static final class Builder {
        private final List<String> mTestDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
