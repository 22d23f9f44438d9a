/*
 * Stand-in for the Facebook SDK's app events logger (the served facebook-core throws unless set up
 * with an app id; analytics service, absent here). Every event is accepted and nothing is sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void onContextStop() {
    }

    public static void setPushNotificationsRegistrationId(String registrationId) {
    }

    public void logEvent(String eventName) {
    }

    public void logEvent(String eventName, double valueToSum) {
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
    }
}
