/*
 * Stand-in for Flurry's marketing (push messaging) module (not served; the Flurry service is
 * absent here). It only carries its options to FlurryAgent.Builder.withModule().
 */
package com.flurry.android.marketing;

public class FlurryMarketingModule {

    public FlurryMarketingModule(FlurryMarketingOptions options) {
    }
}
