/*
 * Stand-in for Firebase Performance Monitoring's URL instrumentation (a remote service that needs
 * Google Play services): it hands back the connection it is given, unmeasured.
 */
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
