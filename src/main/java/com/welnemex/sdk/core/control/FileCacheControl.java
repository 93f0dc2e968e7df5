/*
 * Stores and reads small strings as files in the app's private storage. The file name is the MD5
 * of the given key, and the content is encrypted with StringCipher before being written as UTF-8.
 * readCache and deleteCache must therefore be given the same key used with saveCache. readCache
 * reverses the cipher after reading.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.algorithm.Encryption;
import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.util.StringCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileCacheControl {

    /**
     * Returns false for an empty name or content and for any write error. MODE_PRIVATE replaces an
     * existing file for the same key rather than appending to it.
     */
    public static boolean saveCache(Context context, String fileName, String obj) {
        if (obj == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(obj)) {
            return false;
        }
        boolean result = false;
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(Encryption.encodeMD5(fileName), Context.MODE_PRIVATE);
            String str = encryptContent(obj);
            byte[] jsonBytes = str.getBytes("utf-8");
            outputStream.write(jsonBytes);
            outputStream.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeStream(outputStream);
        }

        return result;
    }

    public static String readCache(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return "";
        }

        FileInputStream inputStream = null;
        String contents = "";
        try {
            // A missing file makes openFileInput throw, which ends in the catch and an empty
            // result.
            inputStream = context.openFileInput(Encryption.encodeMD5(fileName));
            // Reads in 512-byte chunks, appending each decoded chunk until read returns -1.
            byte[] bytes = new byte[512];
            int temp;
            while ((temp = inputStream.read(bytes)) > -1) {
                contents += new String(bytes, 0, temp, "utf-8");
            }
        } catch (Exception e) {
            // a partly read file is discarded
            contents = "";
        } finally {
            StreamUtils.closeStream(inputStream);
        }
        // Empty content skips decryption, so an empty file and a missing file both return empty.
        if (!TextUtils.isEmpty(contents)) {
            String str = decryptContent(contents);
            return str;
        }
        return "";
    }

    public static boolean deleteCache(Context context, String fileName) {
        BlackLog.showLogD("clear content from app file called");
        // openFileOutput writes into getFilesDir(), so this path points at the same file saveCache
        // created for this key. Returns false when that file does not exist.
        String filePath = context.getFilesDir().getAbsolutePath() + File.separator + Encryption.encodeMD5(fileName);
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    return file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static String encryptContent(String content) {
        if (TextUtils.isEmpty(content)) return null;
        StringCipher cipher = new StringCipher();
        return cipher.encrypt(content);
    }

    private static String decryptContent(String content) {
        if (TextUtils.isEmpty(content)) return null;
        StringCipher cipher = new StringCipher();
        return cipher.decrypt(content);
    }
}
