package com.torberel.news360app.controller.cellfactory.headline;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.ui.view.VerticalTextView;

/**
 * Cell for a web (banner) ad: a title label beside or above the banner, placed by the list and
 * grid subclasses.
 */
public abstract class WebAdvertisementViewHolder extends AdvertisementViewHolder {

    public VerticalTextView title;

    public WebAdvertisementViewHolder(View view) {
        super(view);

        title = (VerticalTextView) view.findViewById(R.id.title);

        initialize();
    }

    @Override
    public void detachAdView() {
        if (adView != null) {
            adContainer.removeView(adView);
            adView = null;
        }
    }

    @Override
    protected ViewGroup.LayoutParams getAdViewLayoutParams() {
        // The banner keeps its own size, centred in the container.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }
}
