/*
 * Stand-in for a Cxense Insight tracker (not served; analytics service, absent here). Parameters
 * and events are accepted and nothing is sent.
 */
package com.cxense.insight;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setCustomParameter(String name, String value) {
    }

    public void trackEvent(String tag, Map<String, String> eventData) {
    }
}
