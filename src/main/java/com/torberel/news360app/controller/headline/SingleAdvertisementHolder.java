/*
 * Keeps one banner ad view for a single position and size, creating the view on the first load and
 * reusing it for later loads. loadIfNeeded starts a request only while no request is in flight.
 * The listeners attached before each request clear the in-flight flag when the ad loads, when it
 * fails, or when the helper judges an app event to be a failure. On success it records a
 * banner-loaded statistic and hands the view to the optional listener. pause, resume and destroy
 * act on the view only once it exists, and destroy detaches both listeners before destroying it.
 */
package com.torberel.news360app.controller.headline;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;

public class SingleAdvertisementHolder {

    private AdvertisementHelper helper = new AdvertisementHelper();

    private PublisherAdView banner;

    private String posno;
    private AdSize adSize;
    /**
     * True from the start of a request until a load or failure callback resets it; while true,
     * loadIfNeeded does nothing, so requests never overlap.
     */
    private boolean isLoading;
    private SingleAdvertisementHolderListener listener;

    public SingleAdvertisementHolder(String posno, AdSize adSize) {
        this.posno = posno;
        this.adSize = adSize;
    }

    private void createBannerIfNeeded(Context context) {
        if (banner == null) {
            banner = helper.createPublisherAdView(context, adSize);
        }
    }

    public void loadIfNeeded (Context context) {
        if (canLoadAdvertisementView()) {
            load(context);
        }
    }

    private boolean canLoadAdvertisementView () {
        return isLoading == false;
    }

    /**
     * Listeners are installed before loading starts so that callbacks for this request reach this
     * holder; the flag is set last, after the request has been issued.
     */
    private void load(Context context) {
        createBannerIfNeeded(context);
        createAdListener(banner);
        helper.startAdLoading(banner, posno);
        isLoading = true;
    }

    private void createAdListener(final PublisherAdView adView) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onAdViewLoadSuccess(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                onAdViewLoadFail(adView, errorCode);
            }
        });
        adView.setAppEventListener(new AppEventListener() {
            @Override
            public void onAppEvent(String name, String info) {
                if (helper.isFailureEvent(name, info)) {
                    // A failure app event takes the same path as a real load failure and frees the
                    // holder for another load.
                    onAdViewLoadFail(adView, 3);
                }
            }
        });
    }

    private void onAdViewLoadFail(PublisherAdView view, int errorCode) {
        isLoading = false;
        // Only the ad listener is removed here; the next load installs fresh listeners through
        // createAdListener.
        view.setAdListener(null);
    }

    private void onAdViewLoadSuccess(PublisherAdView view) {
        isLoading = false;
        // The statistic is recorded even when no listener is set.
        getStatisticsDispatcher(view.getContext()).bannerLoaded();
        if (listener != null) {
            listener.onBannerLoadSuccess(this, view);
        }
    }

    public N360Statistics getStatisticsDispatcher(Context context) {
        return N360StatisticsDispatcher.getProxy(context);
    }

    public void pause() {
        if (banner != null) {
            banner.pause();
        }
    }

    public void resume() {
        if (banner != null) {
            banner.resume();
        }
    }

    public void destroy() {
        if (banner != null) {
            banner.setAdListener(null);
            banner.setAppEventListener(null);

            banner.destroy();
        }
    }

    public void setListener(SingleAdvertisementHolderListener listener) {
        this.listener = listener;
    }

    public interface SingleAdvertisementHolderListener {

        void onBannerLoadSuccess (SingleAdvertisementHolder singleAdvertisementHolder, PublisherAdView banner);
    }
}
