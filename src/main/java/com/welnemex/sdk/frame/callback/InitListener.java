package com.welnemex.sdk.frame.callback;

public interface InitListener {
    void onAvailable(boolean available);
}
