/*
 * Stand-in for AppsFlyer's in-app event parameter names; see AppsFlyerLib.
 */
package com.appsflyer;

public final class AFInAppEventParameterName {

    public static final String CONTENT_TYPE = "af_content_type";

    private AFInAppEventParameterName() {
    }
}
