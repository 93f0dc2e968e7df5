// Stand-in for Google Sign-In (play-services-auth; sign-in service, not rebuilt): GoogleSignInClient. The sign-in intent opens SignInHubActivity and carries
// the account made from the app's package, the server client id and the scopes.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        String id = String.valueOf(UUID.nameUUIDFromBytes(("user:" + activity.getPackageName()).getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
        String email = options.scopes.contains("email") ? "player" + id + "@gmail.com" : null;
        String idToken = null;
        if (options.serverClientId != null) {
            JSONObject claims = new JSONObject();
            try {
                claims.put("aud", options.serverClientId).put("sub", id).put("email", email)
                        .put("scope", String.join(" ", options.scopes))
                        .put("iat", System.currentTimeMillis() / 1000);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            idToken = Base64.encodeToString("{\"alg\":\"none\"}".getBytes(), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes(), flags) + ".";
        }
        return new Intent(activity, SignInHubActivity.class)
                .putExtra(GoogleSignIn.EXTRA_ID, id)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email)
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.lastAccount;
        return account != null ? Tasks.forResult(account) : Tasks.<GoogleSignInAccount>forException(new ApiException(4, "Sign in required"));
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.lastAccount = null;
        return Tasks.forResult(null);
    }
}
