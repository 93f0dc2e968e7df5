// Stand-in for Login with Amazon 3.0 (sign-in service; not rebuilt): AuthorizationManager. authorize opens WorkflowActivity, which signs the user
// in with a token made from the app's package and the scopes; the RequestContext hands the result on.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.content.Intent;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.workflow.WorkflowActivity;

import java.util.UUID;

public final class AuthorizationManager {
    static volatile AuthorizeResult signedIn;

    private AuthorizationManager() {
    }

    public static void authorize(AuthorizeRequest request) {
        Context context = request.getRequestContext().getContext();
        StringBuilder scopes = new StringBuilder();
        for (Scope scope : request.getScopes()) {
            scopes.append(scopes.length() > 0 ? " " : "").append(scope.getName());
        }
        request.getRequestContext().setPending(scopes.toString());
        context.startActivity(new Intent(context, WorkflowActivity.class)
                .putExtra(WorkflowActivity.EXTRA_SCOPES, scopes.toString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Completes the sign-in for the scopes; called by WorkflowActivity. */
    public static AuthorizeResult signIn(Context context, String scopes) {
        String userId = "amzn1.account." + UUID.nameUUIDFromBytes(("user:" + context.getPackageName()).getBytes())
                .toString().replace("-", "").toUpperCase();
        String token = "Atza|" + UUID.nameUUIDFromBytes((context.getPackageName() + "|" + userId + "|" + scopes).getBytes());
        signedIn = new AuthorizeResult(token, new User(userId, "Amazon Customer", scopes.contains("postal_code") ? "" : null));
        return signedIn;
    }

    /** Answers the cached token; a result without a token when nobody is signed in. */
    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        AuthorizeResult result = signedIn;
        listener.onSuccess(result != null ? result : new AuthorizeResult(null, null));
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        signedIn = null;
        listener.onSuccess(null);
    }
}
