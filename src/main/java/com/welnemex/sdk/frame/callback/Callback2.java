package com.welnemex.sdk.frame.callback;

public interface Callback2<T1, T2> {
}
