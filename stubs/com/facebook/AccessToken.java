// Stand-in for the Facebook SDK (its servers cannot be reached here): the token a login grants; the current one is kept in memory.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken sCurrentAccessToken = null;

    private final String mUserId;
    private final Set<String> mPermissions;
    private final long mExpires;

    public AccessToken(String userId, Collection<String> permissions, long expires) {
        mUserId = userId;
        mPermissions = new HashSet<String>(permissions);
        mExpires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    /**
     * In this stub the token is kept only in memory and is gone when the process ends, unlike the
     * Facebook SDK, which also saves the current token in shared preferences.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= mExpires;
    }
}
