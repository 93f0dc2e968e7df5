/*
 * Returns the Base64 SHA digest of the app's signing certificate as read from the package manager;
 * with several signatures each is logged and only the last is returned.
 */
package com.welnemex.sdk.core.thirdparty.facebook.keyhash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.black.tools.log.BlackLog;

import java.security.MessageDigest;

/**
 * 获取keyhash的工具类
 */
public class KeyHashUtil {

    public static String getKeyHash(Context context) {
        if (context == null) {
            // A null context or package info gives null, and an empty signature array gives the
            // empty string.
            return null;
        }
        String KeyHashes = "";
        try {
            PackageInfo packageInfo =
                context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                return null;
            }
            Signature[] signatures = packageInfo.signatures;
            for (Signature signature : signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                // Base64.DEFAULT keeps line wrapping, so the encoded string ends with a newline.
                KeyHashes = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
                BlackLog.showLogI("KeyHashes = " + KeyHashes);
            }
        } catch (Exception e) {
            // On any exception the exception's localized message is returned in place of a hash.
            KeyHashes = e.getLocalizedMessage();
            e.printStackTrace();
        }
        return KeyHashes;
    }

}
