package com.torberel.news360app.tools;

import java.lang.reflect.Method;

final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * Reads an Android system property through the hidden android.os.SystemProperties; null when
     * it cannot be read.
     */
    static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
