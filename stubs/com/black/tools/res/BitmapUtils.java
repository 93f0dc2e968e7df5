// Stand-in for the com.black.tools utility library (not served by any registry): bitmap file and Uri helpers.
package com.black.tools.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class BitmapUtils {

    public static Bitmap fileToBitmap(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** Saves the bitmap to the media store and returns its content:// Uri, or null. */
    public static Uri bitmapToUri(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return null;
        }
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "share_" + System.currentTimeMillis(), null);
        return url == null ? null : Uri.parse(url);
    }
}
