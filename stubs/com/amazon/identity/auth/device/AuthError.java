// Stand-in for Login with Amazon 3.0 (sign-in service; not rebuilt): AuthError.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
