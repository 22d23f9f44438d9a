/*
 * Stand-in for the listener type of Flurry's push messaging (not served; the Flurry service is
 * absent here, so it never calls a listener and the type declares no callbacks).
 */
package com.flurry.android.marketing.messaging;

public interface FlurryMessagingListener {
}
