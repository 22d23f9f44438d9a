/*
 * Serves native ads as NativeAd objects, with this holder as the listener of every ad, so one set
 * of callbacks handles them all. Each callback tells a restore from a first load by whether the
 * ad's key is already ready, and then routes to the matching base-class handler. Ad views come
 * from inflating a layout with the listener's context.
 */
package com.torberel.news360app.controller.headline;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.torberel.news360app.R;

public class FacebookNativeAdHolder extends AdvertisementHolder implements NativeAdListener {

    //[START] Serialization

    public FacebookNativeAdHolder(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<FacebookNativeAdHolder> CREATOR = new Parcelable.Creator<FacebookNativeAdHolder>() {
        public FacebookNativeAdHolder createFromParcel(Parcel in) {
            return new FacebookNativeAdHolder(in);
        }

        public FacebookNativeAdHolder[] newArray(int size) {
            return new FacebookNativeAdHolder[size];
        }
    };

    //[END] Serialization

    public FacebookNativeAdHolder(Context context, int count) {
        super(context, count);
    }

    @Override
    protected Object createAd(Context context) {
        NativeAd ad = new NativeAd(context, getDebugPrefix() + "YOUR_FACEBOOK_PLACEMENT_ID");
        // Registered on every ad, whether it was created for a new load or for a restore.
        ad.setAdListener(this);
        return ad;
    }

    @Override
    protected View createAdView(Object ad) {
        // Needs a listener to be set, because its context is used for inflation.
        return LayoutInflater.from(listener.getContext()).inflate(R.layout.advertisement_native, null);
    }

    @Override
    protected void loadNextAdvertisement(Context context) {
        super.loadNextAdvertisement(context);
        // New ads take key ads.size(), which keeps keys contiguous from 0.
        int idx = ads.size();
        NativeAd ad = (NativeAd) createAd(context);
        ads.append(idx, ad);
        loadAd(ad);
    }

    @Override
    protected void restoreAd(Object ad, int idx) {
        loadAd((NativeAd) ad);
    }

    private void loadAd(NativeAd ad) {
        // Requests that all of the ad's media be cached along with it.
        ad.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (isAdReady(ad)) {
            onAdRestoreFail(ad);
        } else {
            onAdLoadFail(ad);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (isAdReady(ad)) {
            onAdRestoreSuccess(ad);
        } else {
            // An ad already invalidated when it arrives counts as a failed load rather than a new
            // ready ad.
            if (!ad.isAdInvalidated()) {
                onAdLoadSuccess(ad);
            } else {
                onAdLoadFail(ad);
            }
        }
    }

    @Override
    public boolean isAdLoaded(Object ad) {
        return ((NativeAd) ad).isAdLoaded();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    @Override
    public void setOnLoadListener(Object ad, final Runnable callback) {

    }

    private String getDebugPrefix() {
        return "";
    }

    @Override
    public boolean isNativeAd() {
        return true;
    }

    @Override
    public boolean isSwipeEnabled(View adView) {
        // Native ads in this holder never allow swiping.
        return false;
    }
}
