package com.welnemex.sdk.core.thirdparty.google.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.black.tools.log.BlackLog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.core.store.StoragePaths;

/**
 * Google sign-in: requests the id token, profile, email and id of the player
 * and hands the id token back to the caller.
 */
public class SignInHelper {

    private static final String TAG = "SignInHelper";

    private static SignInHelper instance;

    private ISDK.Callback<String> callback;

    private SignInHelper() { }

    /**
     * Lazily creates the one shared helper; the outer null check skips locking once it exists, the
     * inner one stops two threads from each creating an instance.
     */
    public static SignInHelper getInstance() {
        if (instance == null) {
            synchronized (SignInHelper.class) {
                if (instance == null) {
                    instance = new SignInHelper();
                }
            }
        }
        return instance;
    }

    public boolean isSignedIn(Context context) {
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
        // An account object without an underlying Android account is treated as not signed in.
        return signInAccount != null && signInAccount.getAccount() != null;
    }

    private GoogleSignInClient buildClient(Activity act) {
        // A new client is built on every call with the same options, so sign-out and sign-in see
        // the same requested scopes and client id.
        return GoogleSignIn.getClient(
                act,
                 new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(GameConfig.getGoogleClientId())
                        .requestProfile()
                        .requestEmail()
                        .requestId()
                        .build()
        );
    }

    public GoogleSignInAccount getLastAccount(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    public void signOut(Activity act) {
        GoogleSignInClient client = buildClient(act);
        if (client != null) {
            client.signOut();
            // Access is revoked as well as signing out, so the next sign-in asks the player for
            // consent again.
            client.revokeAccess();
        }
    }

    /**
     * Refreshes the cached account without any UI and hands its current id token to the callback;
     * a failed refresh runs onFailure instead.
     */
    public void silentSignIn(Activity act, final ISDK.Callback<String> callback, final Runnable onFailure) {
        buildClient(act).silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    callback.onSuccess(task.getResult().getIdToken());
                } else {
                    onFailure.run();
                }
            }
        });
    }

    public void signIn(final Activity act, final ISDK.Callback<String> callback) {
        // A cached account is refreshed silently so a current id token is returned and no sign-in
        // screen is shown; if the silent refresh fails the sign-in screen is shown instead.
        final GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(act);
        if (signInAccount != null) {
            silentSignIn(act, callback, new Runnable() {
                @Override
                public void run() {
                    SignInHelper.this.callback = callback;
                    act.startActivityForResult(buildClient(act).getSignInIntent(), StoragePaths.ActionCodes.ACTION_GOOGLE_API_RC_SIGN_IN);
                }
            });
        } else {
            // The callback is kept only for the activity flow, and onActivityResult must forward
            // request code 90011 here for it to be called.
            this.callback = callback;
            act.startActivityForResult(buildClient(act).getSignInIntent(), StoragePaths.ActionCodes.ACTION_GOOGLE_API_RC_SIGN_IN);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully,
            if (callback != null) {
                // A null account is reported as success with an empty token rather than as an
                // error.
                callback.onSuccess(account == null ? "" : account.getIdToken());
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            BlackLog.showLogW(TAG, "signInResult:failed code=" + e.getStatusCode());
            if (null != callback) {
                callback.onError(new ErrorInfo(e.getStatusCode(), e.getStatusMessage()));
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 90011 must match the request code used in signIn; other results are ignored.
        if (requestCode == StoragePaths.ActionCodes.ACTION_GOOGLE_API_RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

}
