// Stand-in for the com.black.tools utility library (not served by any registry): file helpers.
package com.black.tools.io;

import java.io.File;

public class FileIOUtils {

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }
}
