/*
 * Turns the ad-config outcome into an analytics event, NetCheck/AdConfig, with the value Suc or
 * Fail.
 */
package com.games.gp.sdks;

import com.games.gp.sdks.analysis.Analystics;

/**
 * Reports whether the ad-config request reached the server.
 */
public class NetChecker {
    public static void SendAdConfigResult(boolean isSuc) {
        Analystics.Send("NetCheck", "AdConfig", isSuc ? "Suc" : "Fail");
    }
}
