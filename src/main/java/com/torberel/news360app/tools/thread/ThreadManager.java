/*
 * Hands out lazily created, process-wide threading helpers: a handler on the main looper, a cached
 * thread pool, and two handlers, each on its own started HandlerThread. The getters are
 * synchronized, so each object is created at most once.
 */
package com.torberel.news360app.tools.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared threads: the main thread's handler, a pool for background work, and two
 * background handler threads (general work and image decoding).
 */
public final class ThreadManager {

    private static Handler mainHandler;
    private static Handler asyncHandler;
    private static Handler decodeHandler;
    private static ExecutorService asyncQueue;

    private ThreadManager() {
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static synchronized ExecutorService getAsyncQueue() {
        if (asyncQueue == null) {
            // A cached pool creates threads as tasks need them and reuses idle ones.
            asyncQueue = Executors.newCachedThreadPool();
        }
        return asyncQueue;
    }

    public static synchronized Handler getAsyncHandler() {
        if (asyncHandler == null) {
            asyncHandler = newHandler("async");
        }
        return asyncHandler;
    }

    public static synchronized Handler getDecodeHandler() {
        if (decodeHandler == null) {
            decodeHandler = newHandler("decode");
        }
        return decodeHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The thread is started before getLooper, which blocks until the thread's looper exists.
     * Nothing here quits the thread.
     */
    private static Handler newHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }
}
