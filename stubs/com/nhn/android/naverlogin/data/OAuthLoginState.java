// Stand-in for the Naver login SDK 4.2 (sign-in service; not rebuilt): OAuthLoginState.
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    NEED_INIT, NEED_LOGIN, NEED_REFRESH_TOKEN, OK
}
