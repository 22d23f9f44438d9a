/*
 * Stand-in for AppsFlyer's in-app event names; see AppsFlyerLib.
 */
package com.appsflyer;

public final class AFInAppEventType {

    public static final String CONTENT_VIEW = "af_content_view";

    private AFInAppEventType() {
    }
}
