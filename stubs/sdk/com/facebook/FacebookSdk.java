/*
 * Stand-in for the Facebook SDK's global settings (the served facebook-core throws unless set up
 * with an app id; analytics service, absent here). Logging behaviours are accepted and unused.
 */
package com.facebook;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
