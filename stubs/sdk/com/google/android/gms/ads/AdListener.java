/*
 * Stand-in for Google Mobile Ads' AdListener (an ad service, see AdSize). Receives an ad view's
 * load results; every method does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    /**
     * @param errorCode one of the AdRequest ERROR_CODE_* values
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
