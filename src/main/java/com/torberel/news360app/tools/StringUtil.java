package com.torberel.news360app.tools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtil {

    public static final String NEW_LINE = System.getProperty("line.separator", "\n");

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public static String getClassSimpleName(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes: a cache key, not a secret.
     */
    public static String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                result.append(String.format("%02x", b & 0xff));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the string contains any of the templates as a substring.
     */
    public static boolean isStringContainsAny(String string, String[] templates) {
        if (string == null || templates == null) {
            return false;
        }
        for (String template : templates) {
            if (template != null && string.contains(template)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the stream to its end as UTF-8; the caller closes it.
     */
    public static String stringFromStream(InputStream stream) throws IOException {
        return new String(FileUtil.dataFromStream(stream), StandardCharsets.UTF_8);
    }
}
