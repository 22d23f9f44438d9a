/*
 * Stand-in for the Play services availability check. Play services are absent here, so it
 * answers SERVICE_MISSING and the app skips push registration; only a test's own call
 * (setTestAvailable) makes them present.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private static volatile boolean testAvailable;

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** A test's own call: Play services present (true) or absent (false, the default). */
    public static void setTestAvailable(boolean available) {
        testAvailable = available;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return testAvailable ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
