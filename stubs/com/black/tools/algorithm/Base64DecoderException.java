// Stand-in for the com.black.tools utility library (not served by any registry): the checked exception of Base64.decode.
package com.black.tools.algorithm;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
