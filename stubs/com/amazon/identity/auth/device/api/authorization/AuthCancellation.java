// Stand-in for Login with Amazon 3.0 (sign-in service; not rebuilt): AuthCancellation, the user leaving the sign-in before it completed.
package com.amazon.identity.auth.device.api.authorization;

public final class AuthCancellation {
    private final String description;

    public AuthCancellation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
