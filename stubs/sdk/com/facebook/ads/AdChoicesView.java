/*
 * Stand-in for Facebook Audience Network's AdChoicesView (an ad service, see NativeAdBase): the
 * "AdChoices" badge of a native ad. It stays empty, as no ad is ever served.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
    }
}
