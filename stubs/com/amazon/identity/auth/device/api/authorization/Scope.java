// Stand-in for Login with Amazon 3.0 (sign-in service; not rebuilt): Scope.
package com.amazon.identity.auth.device.api.authorization;

public interface Scope {
    String getName();
}
