package com.welnemex.sdk.frame.type;

public interface PayType {
    String GOOGLE = "google";
}
