package com.torberel.news360app.controller.headline;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.R;

/**
 * Creates DoubleClick banner views and starts their loads for a banner position.
 */
public class AdvertisementHelper {

    private static final String POSITION_KEY = "posno";

    /**
     * App event the ad creative sends when it has nothing to show.
     */
    private static final String NO_AD_EVENT = "no_ad";

    public PublisherAdView createPublisherAdView(Context context, AdSize adSize) {
        PublisherAdView adView = new PublisherAdView(context);
        adView.setAdSizes(adSize);
        adView.setAdUnitId(context.getString(R.string.ad_unit_id));
        return adView;
    }

    public void startAdLoading(PublisherAdView adView, String position) {
        PublisherAdRequest request = new PublisherAdRequest.Builder()
                .addCustomTargeting(POSITION_KEY, position)
                .build();
        adView.loadAd(request);
    }

    public boolean isFailureEvent(String eventName, String value) {
        return NO_AD_EVENT.equals(eventName) && "true".equals(value);
    }
}
