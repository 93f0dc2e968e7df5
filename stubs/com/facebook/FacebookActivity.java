// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): FacebookActivity, the sign-in and share screen. It completes as the user
// confirming: it returns the intent it was started with as RESULT_OK; Back leaves RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
