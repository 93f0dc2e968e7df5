// Stand-in for the com.black.tools utility library (not served by any registry): standard Base64 without line breaks.
package com.black.tools.algorithm;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) throws Base64DecoderException {
        try {
            return java.util.Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        } catch (NullPointerException e) {
            throw new Base64DecoderException("null input");
        }
    }
}
