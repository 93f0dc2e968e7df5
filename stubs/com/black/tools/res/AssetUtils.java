// Stand-in for the com.black.tools utility library (not served by any registry): asset reads.
package com.black.tools.res;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    public static InputStream getAssetFileStream(Context context, String name) throws IOException {
        return context.getAssets().open(name);
    }
}
