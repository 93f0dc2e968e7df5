// Stand-in for Login with Amazon 3.0 (sign-in service; not rebuilt): User, the signed-in customer's profile.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public final class User {
    private final String userId;
    private final String name;

    public User(String userId, String name, String postalCode) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return name;
    }

    public static void fetch(Context context, Listener<User, AuthError> listener) {
        AuthorizeResult signedIn = AuthorizationManager.signedIn;
        if (signedIn == null) {
            listener.onError(new AuthError("No authorized user"));
        } else {
            listener.onSuccess(signedIn.getUser());
        }
    }
}
