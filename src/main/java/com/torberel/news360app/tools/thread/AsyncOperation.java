package com.torberel.news360app.tools.thread;

/**
 * One unit of work for an AsyncOperationsQueue: runInBackground on a pool thread, then
 * processCompleted on the main thread with its result or error.
 */
public interface AsyncOperation<T> {

    enum OperationPriority {
        LOW,
        NORMAL,
        HIGH
    }

    OperationPriority getPriority();

    T runInBackground() throws Exception;

    void processCompleted(T result, Exception error);

    void cancel();
}
