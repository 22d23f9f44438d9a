/*
 * Stand-in for the AppsFlyer attribution SDK (the served one needs android.support classes and
 * its server; attribution service, absent here). Calls are accepted and nothing is sent; with no
 * server there is never conversion data, so a registered listener is never called.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void enableUninstallTracking(String senderId) {
    }

    public void startTracking(Application application, String devKey) {
    }

    public void setDebugLog(boolean enabled) {
    }

    public void setCustomerUserId(String customerUserId) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }

    public void updateServerUninstallToken(Context context, String token) {
    }

    public void sendDeepLinkData(Activity activity) {
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
    }
}
