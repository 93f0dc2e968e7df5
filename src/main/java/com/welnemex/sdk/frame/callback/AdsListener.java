package com.welnemex.sdk.frame.callback;

public interface AdsListener {
    void onAdsReady(boolean ready);

    void onAdsStart();

    void onAdsFinish(boolean completed);

    void onAdsError();
}
