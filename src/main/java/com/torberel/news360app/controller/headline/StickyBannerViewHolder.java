package com.torberel.news360app.controller.headline;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The sticky banner area at the bottom of a screen: the container that is shown or hidden, and
 * the group the one banner view is put in.
 */
public class StickyBannerViewHolder {

    public final View container;
    public final ViewGroup parent;

    public StickyBannerViewHolder(View container) {
        this.container = container;
        this.parent = (ViewGroup) container;
    }

    /**
     * Replaces any banner shown with this one, centred.
     */
    public void addStickyBanner(View adView) {
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        parent.removeAllViews();
        parent.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
