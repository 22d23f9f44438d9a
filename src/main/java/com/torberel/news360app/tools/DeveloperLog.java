/*
 * A single static flag, set through setAppDebuggable, gates the v, d and i methods; the w and e
 * methods ignore it.
 */
package com.torberel.news360app.tools;

import android.util.Log;

/**
 * The app's log: debug and verbose lines only in a debuggable build, warnings and errors always.
 */
public final class DeveloperLog {

    private static final String TAG = "News360";

    /**
     * False until setAppDebuggable is called, so debug lines logged earlier are dropped.
     */
    private static volatile boolean appDebuggable;

    private DeveloperLog() {
    }

    public static void setAppDebuggable(boolean debuggable) {
        appDebuggable = debuggable;
    }

    public static void v(String tag, String message) {
        if (appDebuggable) {
            Log.v(tag, message);
        }
    }

    /**
     * Single-argument forms log under the "News360" tag.
     */
    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        if (appDebuggable) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (appDebuggable) {
            Log.i(tag, message);
        }
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String message, Throwable error) {
        Log.w(TAG, message, error);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
