package com.welnemex.sdk.frame.type;

/** Values of WeChat's SendMessageToWX.Req scene. */
public interface WXShareSceneType {
    int SESSION = 0;
    int TIMELINE = 1;
    int FAVORITE = 2;
}
