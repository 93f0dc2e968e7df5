// Stand-in for Twitter Kit 3.3 (sign-in and sharing service; not rebuilt): Callback.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
