// Stand-in for Twitter Kit 3.3 (sign-in and sharing service; not rebuilt): OAuthActivity, the authorisation screen. It completes as the user allowing
// access: it returns the intent it was started with as RESULT_OK; Back cancels.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Bundle;

public class OAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
