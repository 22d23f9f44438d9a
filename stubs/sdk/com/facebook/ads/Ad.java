/*
 * Stand-in for Facebook Audience Network's Ad (audience-network 5.8.0 loads its code from a dex at
 * run time and cannot run on the JVM; an ad service). Written from the app's callers.
 */
package com.facebook.ads;

public interface Ad {

    String getPlacementId();

    void loadAd();

    void destroy();

    boolean isAdInvalidated();
}
