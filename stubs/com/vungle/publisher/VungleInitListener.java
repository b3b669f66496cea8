// Stand-in for the Vungle SDK (not served here): told whether init succeeded.
package com.vungle.publisher;

public interface VungleInitListener {
    void onSuccess();

    void onFailure(Throwable error);
}
