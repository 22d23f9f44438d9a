/*
 * Stand-in for the Facebook SDK's debug logging categories (see FacebookSdk).
 */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
