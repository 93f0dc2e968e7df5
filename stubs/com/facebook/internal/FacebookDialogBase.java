// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): FacebookDialogBase. show() opens FacebookActivity for result; RESULT_OK
// delivers the result made from the returned intent, RESULT_CANCELED cancels, invalid content fails at once.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onError(new FacebookException("Share failed"));
                } else {
                    callback.onSuccess(createResult(data));
                }
                return true;
            }
        });
    }

    /** Returns an error message for content the SDK refuses, or null. */
    protected abstract String validate(CONTENT content);

    protected abstract void putContent(Intent intent, CONTENT content);

    protected abstract RESULT createResult(Intent data);

    public void show(CONTENT content) {
        String error = validate(content);
        if (error != null) {
            if (callback != null) {
                callback.onError(new FacebookException(error));
            }
            return;
        }
        Intent intent = new Intent(activity, FacebookActivity.class);
        putContent(intent, content);
        activity.startActivityForResult(intent, requestCode);
    }
}
