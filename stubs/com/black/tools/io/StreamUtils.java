// Stand-in for the com.black.tools utility library (not served by any registry): stream helpers.
package com.black.tools.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /** Copies in to out, then closes both. A null stream throws NullPointerException. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) {
            closeStream(in);
            closeStream(out);
            throw new NullPointerException("copyStream: null stream");
        }
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
        } finally {
            closeStream(in);
            closeStream(out);
        }
    }

    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
