// Stand-in for Login with Amazon 3.0 (sign-in service; not rebuilt): WorkflowActivity, the sign-in screen. It completes as the customer signing in
// for the requested scopes, then closes so the app resumes.
package com.amazon.identity.auth.device.workflow;

import android.app.Activity;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

public class WorkflowActivity extends Activity {
    public static final String EXTRA_SCOPES = "com.amazon.identity.auth.device.scopes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scopes = getIntent().getStringExtra(EXTRA_SCOPES);
        RequestContext.complete(AuthorizationManager.signIn(this, scopes != null ? scopes : ""));
        finish();
    }
}
