// Stand-in for the Vungle SDK 6.x (ad service; not rebuilt): its error.
package com.vungle.warren.error;

public class VungleException extends Exception {
    public VungleException(String message) {
        super(message);
    }
}
