// Stand-in for the Vungle SDK (not served here): play options; only sound is set.
package com.vungle.publisher;

public class AdConfig {
    private boolean mSoundEnabled = true;

    public void setSoundEnabled(boolean soundEnabled) {
        mSoundEnabled = soundEnabled;
    }

    boolean isSoundEnabled() {
        return mSoundEnabled;
    }
}
