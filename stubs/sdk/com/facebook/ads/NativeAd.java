/*
 * Stand-in for Facebook Audience Network's NativeAd (an ad service, see NativeAdBase: no fill).
 * registerViewForInteraction does nothing; no impression or click is ever reported.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView) {
    }
}
