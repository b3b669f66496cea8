/*
 * Callback with one no-argument method for success and one for failure.
 */
package com.games.gp.sdks;

public interface OnShareResult {
    void OnSuccess();

    void OnFailed();
}
