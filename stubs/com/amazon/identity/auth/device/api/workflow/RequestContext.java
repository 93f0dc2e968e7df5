// Stand-in for Login with Amazon 3.0 (sign-in service; not rebuilt): RequestContext. On resume it hands a finished sign-in to the registered
// listeners; a sign-in left before it finished is the user's cancel.
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;

import java.util.ArrayList;
import java.util.List;

public final class RequestContext {
    private static volatile AuthorizeResult completed;
    private final Context context;
    private final List<AuthorizeListener> listeners = new ArrayList<>();
    private String pendingScopes;

    private RequestContext(Context context) {
        this.context = context;
    }

    public static RequestContext create(Context context) {
        return new RequestContext(context);
    }

    public Context getContext() {
        return context;
    }

    public void setPending(String scopes) {
        pendingScopes = scopes;
        completed = null;
    }

    /** Records the finished sign-in; called by WorkflowActivity. */
    public static void complete(AuthorizeResult result) {
        completed = result;
    }

    public void onResume() {
        if (pendingScopes == null) {
            return;
        }
        AuthorizeResult result = completed;
        pendingScopes = null;
        completed = null;
        for (AuthorizeListener listener : new ArrayList<>(listeners)) {
            if (result != null) {
                listener.onSuccess(result);
            } else {
                listener.onCancel(new AuthCancellation("The user left the sign-in before it completed"));
            }
        }
    }

    public void registerListener(AuthorizeListener listener) {
        listeners.add(listener);
    }

    public boolean unregisterListener(AuthorizeListener listener) {
        return listeners.remove(listener);
    }
}
