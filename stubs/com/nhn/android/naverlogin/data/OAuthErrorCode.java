// Stand-in for the Naver login SDK 4.2 (sign-in service; not rebuilt): OAuthErrorCode.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("none", "none"),
    USER_CANCEL("user_cancel", "user cancel"),
    ACTIVITY_IS_SINGLE_TASK("activity_is_single_task", "OAuthLoginActivity is destroyed. Activity launch mode is single task?"),
    CLIENT_ERROR_NO_CLIENTID("no_client_id", "client id is null"),
    INVALID_REQUEST("invalid_request", "no valid refresh token");

    private final String code;
    private final String desc;

    OAuthErrorCode(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
