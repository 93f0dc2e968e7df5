// Stand-in for Twitter Kit 3.3 (sign-in and sharing service; not rebuilt): Logger.
package com.twitter.sdk.android.core;

public interface Logger {
    void d(String tag, String text);
}
