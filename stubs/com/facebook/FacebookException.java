// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): FacebookException.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
