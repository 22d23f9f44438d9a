/*
 * Stand-in for the Facebook SDK's "user cancelled" error (the app tests for it with instanceof).
 */
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {

    public FacebookOperationCanceledException() {
    }

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
