// Stand-in for the Naver login SDK 4.2 (sign-in service; not rebuilt): OAuthLoginHandler, told whether the login finished.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public OAuthLoginHandler() {
    }

    public abstract void run(boolean success);
}
