/*
 * Stand-in for Google Analytics for Android (needs Google Play services, and the served 8.4.0
 * clashes with basement 17; analytics service, absent here). Trackers accept hits and send
 * nothing, so there is never anything to dispatch.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private final Logger logger = new Logger() {
        @Override
        public void setLogLevel(int level) {
        }
    };

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }

    public void dispatchLocalHits() {
    }

    public Logger getLogger() {
        return logger;
    }
}
