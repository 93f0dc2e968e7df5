package com.welnemex.sdk.frame.type;

public interface FBShareSceneType {
    int FACEBOOK = 0;
    int MESSENGER = 1;
}
