package com.welnemex.sdk.frame.util;

import android.content.Context;

import com.black.tools.io.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies plugin files bundled in the APK's assets (names such as play_services_sdk_ads_15_0.1.jar
 * cannot be res/raw names).
 */
public class RawUtil {

    /**
     * Copies the bundled file into dir and returns the copy, or null when it is not bundled.
     */
    public static File copyJarRaw(Context context, String fileName, File dir) throws IOException {
        InputStream in;
        try {
            in = context.getAssets().open(fileName);
        } catch (FileNotFoundException e) {
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File out = new File(dir, fileName);
        StreamUtils.copyStream(in, new FileOutputStream(out));
        out.setReadOnly();
        return out;
    }
}
