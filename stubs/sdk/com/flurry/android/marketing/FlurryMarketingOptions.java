/*
 * Stand-in for the options of Flurry's marketing (push messaging) module (not served; the Flurry
 * service is absent here). The builder accepts every setting; no messages ever arrive.
 */
package com.flurry.android.marketing;

import com.flurry.android.marketing.messaging.FlurryMessagingListener;

public class FlurryMarketingOptions {

    private FlurryMarketingOptions() {
    }

    public static class Builder {

        public Builder setupMessagingWithManualIntegration(String token) {
            return this;
        }

        public Builder withDefaultNotificationChannelId(String channelId) {
            return this;
        }

        public Builder withDefaultNotificationIconResourceId(int resourceId) {
            return this;
        }

        public Builder withDefaultNotificationIconAccentColor(int color) {
            return this;
        }

        public Builder withFlurryMessagingListener(FlurryMessagingListener listener) {
            return this;
        }

        public FlurryMarketingOptions build() {
            return new FlurryMarketingOptions();
        }
    }
}
