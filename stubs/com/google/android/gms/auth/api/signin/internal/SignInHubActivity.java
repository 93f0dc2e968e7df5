// Stand-in for Google Sign-In (play-services-auth; sign-in service, not rebuilt): SignInHubActivity, the account picker. It completes as the user choosing
// the offered account: it returns the intent it was started with as RESULT_OK; Back cancels.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
