package com.welnemex.sdk.core.util;

import android.text.TextUtils;
import android.util.Base64;

import com.welnemex.sdk.frame.IConfig;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects local data (guest ids, saved accounts, order files): AES under a key derived from the
 * local-data protection key. The output is deterministic Base64 without line breaks, so the same
 * text always maps to the same string; decrypt gives null on bad input.
 */
public class StringCipher {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private final SecretKeySpec key;

    public StringCipher() {
        String secret = IConfig.getLocaldataProtectionKey();
        key = new SecretKeySpec(md5(TextUtils.isEmpty(secret) ? "" : secret), "AES");
    }

    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return new byte[16];
        }
    }
}
