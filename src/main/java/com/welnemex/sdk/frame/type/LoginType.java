package com.welnemex.sdk.frame.type;

public interface LoginType {
    String GUEST = "guest";
    String ACCOUNT = "account";
    String FACEBOOK = "facebook";
    String GOOGLE = "google";
    String TWITTER = "twitter";
    String NAVER = "naver";
    String AMAZON = "amazon";
    String WECHAT = "wechat";
}
