/*
 * Stand-in for the Cxense Insight page view builder (not served): it collects the location and
 * custom parameters into the event map that Tracker.trackEvent() takes.
 */
package com.cxense.insight;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageViewEventBuilder {

    private final Map<String, String> event = new LinkedHashMap<>();

    public PageViewEventBuilder setLocation(String location) {
        event.put("location", location);
        return this;
    }

    public PageViewEventBuilder setCustomParameter(String name, String value) {
        event.put(name, value);
        return this;
    }

    public Map<String, String> build() {
        return new LinkedHashMap<>(event);
    }
}
