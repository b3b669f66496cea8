// Stand-in for the Facebook SDK (its servers cannot be reached here): how the login screen is shown, recorded and passed to it.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    WEB_VIEW_ONLY
}
