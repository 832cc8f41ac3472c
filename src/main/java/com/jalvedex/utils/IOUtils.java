package com.jalvedex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {
    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] dataFromStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read answers -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }

    public static String stringFromStream(InputStream in) throws IOException {
        // The bytes are decoded as UTF-8.
        return new String(dataFromStream(in), "UTF-8");
    }

    private IOUtils() {
    }
}
