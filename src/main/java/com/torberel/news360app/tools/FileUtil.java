package com.torberel.news360app.tools;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public final class FileUtil {

    private FileUtil() {
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                DeveloperLog.w("Unable to close stream", e);
            }
        }
    }

    /**
     * Reads the stream to its end; a read failure is thrown unchecked (callers run in the loaders'
     * background work, which reports it as the command's error).
     */
    public static byte[] dataFromStream(InputStream stream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
