package com.welnemex.sdk.frame.callback;

import com.welnemex.sdk.frame.info.ErrorInfo;

public interface Callback<T> {
    void onSuccess(T t);

    void onCancel();

    void onError(ErrorInfo errorInfo);
}
