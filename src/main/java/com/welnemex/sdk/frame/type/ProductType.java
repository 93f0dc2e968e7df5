package com.welnemex.sdk.frame.type;

public interface ProductType {
    String INAPP = "inapp";
    String SUBS = "subs";
}
