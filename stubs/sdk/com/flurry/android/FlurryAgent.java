/*
 * Stand-in for the Flurry Analytics agent (an analytics service, absent here; the served
 * artifact lacks onPageView()). Every call is accepted and nothing is sent.
 */
package com.flurry.android;

import android.content.Context;

import com.flurry.android.marketing.FlurryMarketingModule;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setUserId(String userId) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onPageView() {
    }

    public static void onError(String errorId, String message, Throwable exception) {
    }

    public static void logEvent(String eventId, boolean timed) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
    }

    public static void endTimedEvent(String eventId) {
    }

    public static void logPayment(String productName, String productId, int quantity, double price,
                                  String currency, String transactionId, Map<String, String> parameters) {
    }

    /**
     * Collects the agent's settings; build() starts nothing, as there is no service.
     */
    public static class Builder {

        public Builder withIncludeBackgroundSessionsInMetrics(boolean include) {
            return this;
        }

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            return this;
        }

        public Builder withModule(FlurryMarketingModule module) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }
}
