// Stand-in for the com.black.tools utility library (not served by any registry): res/raw copies for the WebView.
package com.black.tools.res;

import android.content.Context;
import android.net.Uri;

import com.black.tools.io.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;

public class RawUtils {

    /** Copies the raw resource to the cache directory and returns its file:// URL ("" on failure). */
    public static String getRawCacheUri(Context context, int rawResId, String fileName) {
        File file = new File(context.getCacheDir(), fileName);
        try {
            StreamUtils.copyStream(context.getResources().openRawResource(rawResId), new FileOutputStream(file));
            return Uri.fromFile(file).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
