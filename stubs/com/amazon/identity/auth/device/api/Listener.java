// Stand-in for Login with Amazon 3.0 (sign-in service; not rebuilt): Listener.
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {
    void onSuccess(T result);

    void onError(U error);
}
