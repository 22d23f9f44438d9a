/*
 * Stand-in for Google Analytics' SDK logger (see GoogleAnalytics): it has nothing to log.
 */
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);

    final class LogLevel {

        public static final int INFO = 1;
        public static final int WARNING = 2;

        private LogLevel() {
        }
    }
}
