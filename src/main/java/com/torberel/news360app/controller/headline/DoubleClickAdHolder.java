/*
 * Serves banner ads as medium-rectangle PublisherAdView objects, created and loaded through
 * AdvertisementHelper with a banner id derived from the slot key. Views made for new loads get an
 * ad listener and an app-event listener that feed loads, failures and a swipe flag back into the
 * base class's bookkeeping. The same view object serves as both the stored ad and the view that is
 * shown.
 */
package com.torberel.news360app.controller.headline;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class DoubleClickAdHolder extends AdvertisementHolder {

    //[START] Serialization

    public DoubleClickAdHolder(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DoubleClickAdHolder> CREATOR = new Parcelable.Creator<DoubleClickAdHolder>() {
        public DoubleClickAdHolder createFromParcel(Parcel in) {
            return new DoubleClickAdHolder(in);
        }

        public DoubleClickAdHolder[] newArray(int size) {
            return new DoubleClickAdHolder[size];
        }
    };

    //[END] Serialization

    private AdvertisementHelper helper;
    private SparseArray<PublisherAdView> adViews = new SparseArray<>();

    public DoubleClickAdHolder(Context context, int count) {
        super(context, count);
    }

    @Override
    protected void pauseAd(Object ad) {
        super.pauseAd(ad);
        PublisherAdView adView = (PublisherAdView) ad;
        adView.pause();
    }

    @Override
    protected void resumeAd(Object ad) {
        super.resumeAd(ad);
        PublisherAdView adView = (PublisherAdView) ad;
        adView.resume();
    }

    @Override
    protected void destroyAd(Object ad) {
        super.destroyAd(ad);
        PublisherAdView adView = (PublisherAdView) ad;
        // Listeners are cleared before destroy so no later callback from this view reaches the
        // holder.
        adView.setAdListener(null);
        adView.setAppEventListener(null);
        adView.destroy();
    }

    @Override
    public boolean isAdLoaded(Object ad) {
        // Reports every view as loaded, whatever its actual state.
        return true;
    }

    @Override
    protected Object createAd(Context context) {
        return createPublisherAdView(context);
    }

    @Override
    protected View createAdView(Object ad) {
        return (View) ad;
    }

    private PublisherAdView createPublisherAdView(Context context) {
        return getHelper().createPublisherAdView(context, AdSize.MEDIUM_RECTANGLE);
    }

    private AdvertisementHelper getHelper() {
        // Created on first use and then reused for every view.
        if (helper == null) {
            helper = new AdvertisementHelper();
        }
        return helper;
    }

    @Override
    protected void restoreAd(Object ad, int idx) {
        PublisherAdView adView = (PublisherAdView) ad;
        startAdLoading(adView, idx);
    }

    private void startAdLoading(PublisherAdView adView, int idx) {
        // Banner ids are 1-based: slot key 0 loads banner "1" and key 4 loads "5".
        String bannerId = "" + (idx + 1);
        getHelper().startAdLoading(adView, bannerId);
    }

    @Override
    protected void loadNextAdvertisement(Context context) {
        super.loadNextAdvertisement(context);
        // The next key is ads.size(), which keeps keys contiguous from 0, as the base class's
        // index-based lookups require.
        int idx = ads.size();

        PublisherAdView adView = createPublisherAdView(context);
        // Only views created here get load listeners; views rebuilt through restoreAd have none,
        // so their results do not reach onAdLoadSuccess or onAdLoadFail.
        createAdListener(adView);

        startAdLoading(adView, idx);
        // append fits here because idx is larger than every existing key.
        ads.append(idx, adView);
    }

    private void createAdListener(final PublisherAdView adView) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onAdLoadSuccess(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                onAdLoadFail(adView);
            }
        });

        adView.setAppEventListener(new AppEventListener() {
            @Override
            public void onAppEvent(final String eventName, final String value) {
                // A "swipe_ad_enable" event with value "true" marks the view swipeable through its
                // tag, which isSwipeEnabled reads.
                if ("swipe_ad_enable".equals(eventName) &&
                        "true".equals(value)) {
                    onSwipeAdEnabledEvent(adView);
                }

                // Events the helper classes as failures are handled like a failed load.
                if (helper.isFailureEvent(eventName, value)) {
                    onAdLoadFail(adView);
                }
            }
        });
    }

    @Override
    protected void onAdLoadFail(Object ad) {
        PublisherAdView adView = (PublisherAdView) ad;
        // Detaching the listener first stops any further load callback from this view from
        // reaching the holder.
        adView.setAdListener(null);
        super.onAdLoadFail(ad);
    }

    @Override
    public void setOnLoadListener(Object ad, final Runnable callback) {
        ((PublisherAdView) ad).setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The new listener replaces any listener set earlier, including the one from
                // createAdListener, so after this only the callback runs on load.
                callback.run();
            }
        });
    }

    private void onSwipeAdEnabledEvent(PublisherAdView adView) {
        adView.setTag(true);
    }

    @Override
    public boolean isSwipeEnabled(View adView) {
        // The tag stays null until a swipe event arrives, and null reads as false.
        Boolean value = (Boolean) adView.getTag();
        return (value != null && value);
    }
}
