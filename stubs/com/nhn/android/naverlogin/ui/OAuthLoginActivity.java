// Stand-in for the Naver login SDK 4.2 (sign-in service; not rebuilt): OAuthLoginActivity, the login screen. Once shown, it completes as the user
// signing in; closed before that, the login ends as the user's cancel.
package com.nhn.android.naverlogin.ui;

import android.app.Activity;

import com.nhn.android.naverlogin.OAuthLogin;

public class OAuthLoginActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        OAuthLogin.getInstance().finishLogin(this, true);
        finish();
    }

    @Override
    protected void onDestroy() {
        OAuthLogin.getInstance().finishLogin(this, false);
        super.onDestroy();
    }
}
