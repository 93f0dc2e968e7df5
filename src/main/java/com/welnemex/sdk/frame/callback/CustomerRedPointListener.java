package com.welnemex.sdk.frame.callback;

public interface CustomerRedPointListener {
    void updateView(int redPointState, int unreadMsgNum);
}
