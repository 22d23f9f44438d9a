/*
 * Stand-in for a Google Analytics tracker (see GoogleAnalytics): settings and hits are accepted
 * and nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setSampleRate(double sampleRate) {
    }

    public void setAppVersion(String version) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
