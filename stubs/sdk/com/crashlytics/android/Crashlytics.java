/*
 * Stand-in for Crashlytics (not served; a crash-reporting service). Calls are accepted and
 * nothing is sent.
 */
package com.crashlytics.android;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
    }
}
