package com.welnemex.sdk.frame.callback;

import com.welnemex.sdk.frame.info.ErrorInfo;

public interface SplashListener {
    void onPopUp();

    void onRecoUp();

    void onError(ErrorInfo errorInfo);
}
