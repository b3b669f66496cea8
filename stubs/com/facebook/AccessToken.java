// Stand-in for the Facebook SDK (its servers cannot be reached here): the token a login grants; the current one is kept in memory.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken sCurrentAccessToken = null;

    private final String mUserId;
    private final Set<String> mPermissions;
    private final Date mExpires;

    public AccessToken(String userId, Collection<String> permissions, Date expires) {
        mUserId = userId;
        mPermissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        mExpires = new Date(expires.getTime());
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    /** Set by a successful login; null logs out. */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    public Date getExpires() {
        return new Date(mExpires.getTime());
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= mExpires.getTime();
    }
}
