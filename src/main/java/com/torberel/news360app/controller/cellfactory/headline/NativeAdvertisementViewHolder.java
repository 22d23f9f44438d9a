/*
 * Shows a NativeAd inside the ad view supplied by AdvertisementViewHolder. onAdViewAttached must
 * run before bindAd or applyColorScheme can touch the ad views, because bindViews looks them up
 * only then. bindAd unregisters the incoming ad, swaps the held ad and its AdChoicesView when a
 * different object arrives, fills the texts and registers the ad view for interaction again.
 * clearAd only hides the container, while detachAdView unregisters and releases the held ad.
 * Outside list mode, the constructor stretches the cell to full height and takes click and focus
 * away from it.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.headline.HeadlineColorScheme;

public class NativeAdvertisementViewHolder extends AdvertisementViewHolder {

    /**
     * The ad currently held; null before the first bind and after detachAdView.
     */
    private NativeAd ad;
    /**
     * AdChoices view built for ad; reused when the same ad is bound again and rebuilt when a
     * different ad arrives.
     */
    private AdChoicesView adChoicesView;

    private LinearLayout adChoicesContainer;
    private AdIconView nativeAdIcon;
    private TextView nativeAdTitle;
    private MediaView nativeAdMedia;
    private TextView nativeAdSocialContext;
    private TextView nativeAdBody;
    private TextView sponsoredLabel;
    private Button nativeAdCallToAction;

    /**
     * True for list cells; false selects the full-height tablet layout both here and in
     * getAdViewLayoutParams.
     */
    private boolean isListMode;

    public NativeAdvertisementViewHolder(View itemView, boolean isListMode) {
        super(itemView);

        this.isListMode = isListMode;

        // Runs after the superclass constructor, so the divider views it adjusts are already set
        // or null.
        if (!isListMode) {
            applyTabletLayout(itemView);
        }
    }

    @Override
    protected void initializeViewHolder() {
    }

    protected void applyTabletLayout(View itemView) {
        // itemView must already have layout params, as it does when inflated with a parent, or
        // this dereference fails.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // The cell itself takes no focus or clicks, leaving interaction to the views registered
        // with the ad.
        itemView.setFocusable(false);
        itemView.setClickable(false);

        if (removeAdsButtonTopDivider != null) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) removeAdsButtonTopDivider.getLayoutParams();
            marginParams.leftMargin = 0;
            marginParams.rightMargin = 0;
        }

        if (removeAdsButtonBottomDivider != null) {
            removeAdsButtonBottomDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindAd(Object ad) {
        NativeAd nativeAd = (NativeAd) ad;
        // Unregistered even when it is the same ad as before, so the registerViewForInteraction
        // call at the end starts fresh each time.
        nativeAd.unregisterView();

        // Reference comparison: the same object keeps its AdChoicesView, while a different one
        // first unregisters and drops the previous ad.
        if (this.ad != nativeAd) {
            clearAdIfNeeded();

            this.ad = nativeAd;
            adChoicesView = new AdChoicesView(adView.getContext(), this.ad, true);
        }

        adContainer.setVisibility(View.VISIBLE);
        // Emptying the container first lets the same AdChoicesView be added again, since a view
        // may have only one parent.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);
        nativeAdTitle.setText(this.ad.getAdvertiserName());
        nativeAdBody.setText(this.ad.getAdBodyText());
        nativeAdSocialContext.setText(this.ad.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
        // between ads with and without a call to action.
        nativeAdCallToAction.setVisibility(this.ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(this.ad.getAdCallToAction());
        sponsoredLabel.setText(this.ad.getSponsoredTranslation());
        this.ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon);
    }

    @Override
    public void clearAd() {
        // Only hides the container; the ad stays registered until detachAdView runs or a different
        // ad is bound.
        adContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected ViewGroup.LayoutParams getAdViewLayoutParams() {
        // List cells wrap their content; tablet cells fill the parent, matching the height set in
        // applyTabletLayout.
        int height = isListMode ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;

        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height
        );
    }

    @Override
    public void detachAdView() {
        clearAdIfNeeded();
    }

    /**
     * The null check makes repeated calls, such as detachAdView after a swap in bindAd, harmless.
     */
    private void clearAdIfNeeded() {
        if (ad != null) {
            ad.unregisterView();
            ad = null;
        }
    }

    @Override
    protected void onAdViewAttached() {
        super.onAdViewAttached();

        // bindViews searches adView, so it runs after the superclass has handled the attach.
        bindViews();
    }

    private void bindViews() {
        adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        nativeAdBody = adView.findViewById(R.id.native_ad_body);
        sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
    }

    @Override
    protected void applyColorScheme(ApplicationColorScheme colorScheme) {
        super.applyColorScheme(colorScheme);

        // Before attach, adView and the text views found by bindViews are still null, so only the
        // superclass colors are applied.
        if (adView != null) {
            updateColors(colorScheme);
        }
    }

    private void updateColors(ApplicationColorScheme colorScheme) {
        // The background is looked up in itemView, not in adView.
        View background = itemView.findViewById(R.id.background);
        HeadlineColorScheme headlineColorScheme = colorScheme.getHeadlineColorScheme();
        background.setBackgroundColor(headlineColorScheme.getNativeAdvertisementBackgroundColor());

        int titleColor = headlineColorScheme.getTextColor();
        // Title and body share the headline text color; the sponsored label and social context use
        // the article time color.
        int timeColor = colorScheme.getArticleColorScheme().getTimeColor();

        nativeAdTitle.setTextColor(titleColor);
        nativeAdBody.setTextColor(titleColor);

        sponsoredLabel.setTextColor(timeColor);
        nativeAdSocialContext.setTextColor(timeColor);
    }
}
