/*
 * Runs AsyncOperation work on a fixed pool of threadsCount threads. Waiting operations are taken
 * highest priority first and, within one priority, in the order they were added. Each operation's
 * result or thrown exception is posted to the main thread's handler and passed to processCompleted
 * there, so completion always runs on the main thread, even after a failure.
 */
package com.torberel.news360app.tools.thread;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs operations on a fixed number of threads, higher priority first and in order of arrival
 * within a priority; completions are delivered on the main thread.
 */
public class AsyncOperationsQueue<T> {

    private final ThreadPoolExecutor executor;
    /**
     * Gives each task a rising number that breaks ties between equal priorities.
     */
    private final AtomicLong sequence = new AtomicLong();

    public static <T> AsyncOperationsQueue<T> newAsyncOperationsQueue(int threadsCount) {
        return new AsyncOperationsQueue<>(threadsCount);
    }

    private AsyncOperationsQueue(int threadsCount) {
        executor = new ThreadPoolExecutor(threadsCount, threadsCount, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>());
    }

    public void addOperation(AsyncOperation<T> operation) {
        // Only tasks that wait in the priority queue are ordered. While fewer than threadsCount
        // threads exist, a new task starts on a new thread at once.
        executor.execute(new Task(operation, sequence.getAndIncrement()));
    }

    /**
     * Queued operations are dropped and running ones interrupted (an interrupt counts as a cancel).
     */
    public void shutdown() {
        executor.shutdownNow();
    }

    private final class Task implements Runnable, Comparable<Task> {
        final AsyncOperation<T> operation;
        final long order;

        Task(AsyncOperation<T> operation, long order) {
            this.operation = operation;
            this.order = order;
        }

        @Override
        public void run() {
            T result = null;
            Exception error = null;
            try {
                result = operation.runInBackground();
            } catch (Exception e) {
                error = e;
            }
            final T finalResult = result;
            final Exception finalError = error;
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    operation.processCompleted(finalResult, finalError);
                }
            });
        }

        @Override
        public int compareTo(Task other) {
            // The arguments are swapped so a higher enum ordinal sorts first: HIGH before NORMAL
            // before LOW.
            int byPriority = other.operation.getPriority().compareTo(operation.getPriority());
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }
}
