/*
 * Callback taking one result of any type.
 */
package com.games.gp.sdks;

public interface _Callback {
    void OnResult(Object arg);
}
