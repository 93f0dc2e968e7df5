// Stand-in for Twitter Kit 3.3 (sign-in and sharing service; not rebuilt): TwitterException.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
