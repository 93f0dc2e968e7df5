// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): AccessToken, the signed-in user's token (current token kept in memory).
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = permissions != null ? new HashSet<>(permissions) : new HashSet<String>();
        this.expires = expires != null ? expires : new Date(System.currentTimeMillis() + LIFETIME_MS);
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    /** Renews the current token's lifetime; fails when no token is cached or it has expired. */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        AccessToken current = currentAccessToken;
        if (current == null || current.isExpired()) {
            if (callback != null) {
                callback.OnTokenRefreshFailed(new FacebookException(current == null
                        ? "No current access token to refresh" : "Error validating access token: Session has expired"));
            }
            return;
        }
        AccessToken refreshed = new AccessToken(current.token, current.applicationId, current.userId, current.permissions, null);
        currentAccessToken = refreshed;
        if (callback != null) {
            callback.OnTokenRefreshed(refreshed);
        }
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
