package com.welnemex.sdk.frame.constant;

public interface UserDataField {
}
