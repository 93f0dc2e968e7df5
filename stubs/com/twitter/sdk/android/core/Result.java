// Stand-in for Twitter Kit 3.3 (sign-in and sharing service; not rebuilt): Result.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
