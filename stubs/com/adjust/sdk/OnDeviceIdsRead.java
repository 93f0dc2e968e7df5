// Stand-in for the Adjust Android SDK 4.x (attribution service; not rebuilt): answer to a Google ad id request.
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
