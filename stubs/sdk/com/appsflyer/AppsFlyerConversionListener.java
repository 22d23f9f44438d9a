/*
 * Stand-in for AppsFlyer's conversion (install attribution) callbacks; see AppsFlyerLib.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onAppOpenAttribution(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);
}
