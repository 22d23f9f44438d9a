/*
 * Stand-in for Google Mobile Ads' DoubleClick PublisherAdView (an ad service; ads-lite needs an
 * application id in the manifest and a network). The service has no inventory here: loadAd shows
 * nothing and, later on the main thread, tells the ad listener onAdFailedToLoad(ERROR_CODE_NO_FILL)
 * (ERROR_CODE_INVALID_REQUEST when no ad size or ad unit id was set). The listener is read when
 * the result is delivered; a destroyed view reports nothing. pause/resume do nothing.
 * No app events are sent.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private AppEventListener appEventListener;
    private AdSize[] adSizes;
    private String adUnitId;
    private boolean destroyed;

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublisherAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdSizes(AdSize... adSizes) {
        if (adSizes == null || adSizes.length == 0) {
            throw new IllegalArgumentException("The supported ad sizes must contain at least one valid ad size.");
        }
        this.adSizes = adSizes.clone();
    }

    public AdSize[] getAdSizes() {
        return adSizes == null ? null : adSizes.clone();
    }

    public AdSize getAdSize() {
        return adSizes == null ? null : adSizes[0];
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    public AppEventListener getAppEventListener() {
        return appEventListener;
    }

    public void loadAd(PublisherAdRequest request) {
        if (destroyed) {
            return;
        }
        final int errorCode = (adSizes == null || adUnitId == null || adUnitId.isEmpty())
                ? PublisherAdRequest.ERROR_CODE_INVALID_REQUEST
                : PublisherAdRequest.ERROR_CODE_NO_FILL;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(errorCode);
            }
        });
    }

    private void deliver(int errorCode) {
        if (destroyed) {
            return;
        }
        if (adListener != null) {
            adListener.onAdFailedToLoad(errorCode);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
