package com.torberel.news360app.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodings for credentials sent to the server. encryptString is a plain reversible encoding
 * (Base64 of the UTF-8 bytes, no line breaks), which the server decodes; it hides a value from
 * casual reading only, the connection itself is https.
 */
public final class Cryptography {

    private Cryptography() {
    }

    /**
     * Null stays null.
     */
    public static String encryptString(String value) {
        if (value == null) {
            return null;
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String getMD5Hash(String value) {
        return StringUtil.md5(value);
    }
}
