// Stand-in for the Facebook SDK (its servers cannot be reached here): what a successful login reports.
package com.facebook.login;

import java.util.Set;

public class LoginResult {
    private final Set<String> mRecentlyGrantedPermissions;

    public LoginResult(Set<String> recentlyGrantedPermissions) {
        mRecentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    /** The permissions this login asked for and got. */
    public Set<String> getRecentlyGrantedPermissions() {
        return mRecentlyGrantedPermissions;
    }
}
