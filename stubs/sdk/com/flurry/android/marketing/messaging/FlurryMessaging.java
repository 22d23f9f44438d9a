/*
 * Stand-in for Flurry's push messaging entry point (not served; the Flurry service is absent
 * here). The push token is accepted and not sent anywhere.
 */
package com.flurry.android.marketing.messaging;

public final class FlurryMessaging {

    private FlurryMessaging() {
    }

    public static void setToken(String token) {
    }
}
