// Stand-in for the Vungle SDK 6.x (ad service; not rebuilt): playback settings.
package com.vungle.warren;

public class AdConfig {
    private boolean backButtonImmediatelyEnabled;

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        backButtonImmediatelyEnabled = enabled;
    }
}
