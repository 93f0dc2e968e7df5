// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): FacebookCallback.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
