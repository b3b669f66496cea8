// Stand-in for the AppLovin SDK (not served here): the error code a load reports when no ad is available.
package com.applovin.sdk;

public final class AppLovinErrorCodes {
    public static final int NO_FILL = 204;
}
