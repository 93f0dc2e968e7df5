// Stand-in for the Naver login SDK 4.2 (sign-in service; not rebuilt): OAuthLogin. Tokens made from the client id and secret are kept in the app's
// shared preferences; a login runs through OAuthLoginActivity.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;

import java.util.UUID;

public class OAuthLogin {
    private static final String PREFS = "NaverOAuthLoginPreferenceData";
    private static final long LIFETIME_S = 3600;
    private static OAuthLogin instance;

    private String clientId;
    private String clientSecret;
    private boolean developersLog;
    private OAuthLoginHandler pendingHandler;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;

    public static String getVersion() {
        return "4.2.6";
    }

    public static synchronized OAuthLogin getInstance() {
        if (instance == null) {
            instance = new OAuthLogin();
        }
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public void showDevelopersLog(boolean show) {
        developersLog = show;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getAccessToken(Context context) {
        SharedPreferences p = prefs(context);
        return p.getLong("expires_at", 0) > System.currentTimeMillis() / 1000 ? p.getString("access_token", null) : null;
    }

    public String getRefreshToken(Context context) {
        return prefs(context).getString("refresh_token", null);
    }

    public long getExpiresAt(Context context) {
        return prefs(context).getLong("expires_at", 0);
    }

    public String getTokenType(Context context) {
        return prefs(context).getString("token_type", null);
    }

    public OAuthLoginState getState(Context context) {
        if (TextUtils.isEmpty(clientId)) {
            return OAuthLoginState.NEED_INIT;
        }
        if (TextUtils.isEmpty(getRefreshToken(context))) {
            return OAuthLoginState.NEED_LOGIN;
        }
        return TextUtils.isEmpty(getAccessToken(context)) ? OAuthLoginState.NEED_REFRESH_TOKEN : OAuthLoginState.OK;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorCode.getDesc();
    }

    public void logout(Context context) {
        prefs(context).edit().remove("access_token").remove("refresh_token").remove("expires_at").remove("token_type").apply();
    }

    /** Deletes the tokens; false when there was none to delete. */
    public boolean logoutAndDeleteToken(Context context) {
        boolean had = !TextUtils.isEmpty(getRefreshToken(context));
        logout(context);
        lastErrorCode = had ? OAuthErrorCode.NONE : OAuthErrorCode.INVALID_REQUEST;
        return had;
    }

    /** Issues a new access token from the stored refresh token; null when there is none. */
    public String refreshAccessToken(Context context) {
        String refreshToken = getRefreshToken(context);
        if (TextUtils.isEmpty(refreshToken)) {
            lastErrorCode = OAuthErrorCode.INVALID_REQUEST;
            return null;
        }
        lastErrorCode = OAuthErrorCode.NONE;
        return issue(context, refreshToken);
    }

    private String issue(Context context, String refreshToken) {
        long now = System.currentTimeMillis();
        String accessToken = "AAAA" + UUID.nameUUIDFromBytes((clientId + "|" + clientSecret + "|" + refreshToken).getBytes())
                .toString().replace("-", "");
        prefs(context).edit().putString("access_token", accessToken).putString("refresh_token", refreshToken)
                .putLong("expires_at", now / 1000 + LIFETIME_S).putString("token_type", "bearer").apply();
        if (developersLog) {
            Log.d("OAuthLogin", "token issued, expires in " + LIFETIME_S + " s");
        }
        return accessToken;
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        if (TextUtils.isEmpty(clientId)) {
            lastErrorCode = OAuthErrorCode.CLIENT_ERROR_NO_CLIENTID;
            handler.run(false);
            return;
        }
        pendingHandler = handler;
        activity.startActivity(new Intent(activity, OAuthLoginActivity.class));
    }

    /** Ends the pending login; called by OAuthLoginActivity. */
    public void finishLogin(Context context, boolean signedIn) {
        OAuthLoginHandler handler = pendingHandler;
        if (handler == null) {
            return;
        }
        pendingHandler = null;
        if (signedIn) {
            lastErrorCode = OAuthErrorCode.NONE;
            issue(context, UUID.nameUUIDFromBytes((clientId + "|" + context.getPackageName()).getBytes()).toString().replace("-", ""));
        } else {
            lastErrorCode = OAuthErrorCode.USER_CANCEL;
        }
        handler.run(signedIn);
    }
}
