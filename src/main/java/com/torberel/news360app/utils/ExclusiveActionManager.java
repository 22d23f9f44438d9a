package com.torberel.news360app.utils;

import android.os.SystemClock;

/**
 * Lets only one user action through within a short interval, so a double tap or two taps on
 * different cells do not open two screens at once.
 */
public class ExclusiveActionManager {

    private static final long EXCLUSIVE_ACTION_INTERVAL = 500;

    private static long lastActionTime;

    /**
     * Grants an action when none was granted within the interval, and starts a new interval.
     */
    public static synchronized boolean updateExclusiveActionTime() {
        long now = SystemClock.elapsedRealtime();
        if (lastActionTime != 0 && now - lastActionTime < EXCLUSIVE_ACTION_INTERVAL) {
            return false;
        }
        lastActionTime = now;
        return true;
    }

    /**
     * Runs the action at once if it is granted; otherwise it is dropped.
     */
    public static void handleExclusiveAction(Runnable action) {
        if (updateExclusiveActionTime()) {
            action.run();
        }
    }
}
