/*
 * Base holder for ad cells. It finds the ad container and the remove-ads button, text and
 * dividers, and moves one ad view at a time into the container. A config value read from the
 * application picks the remove-ads style. A value of 0 keeps the plain look, while any other value
 * restyles the text as a rounded, animated 220x32dp button with white text. The values 1 to 3 each
 * choose a tint, and any other value tints it transparent. initialize applies the typeface and
 * then runs the subclass's initializeViewHolder.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.view.touch.InterceptingFrameLayout;

abstract public class AdvertisementViewHolder extends RecyclerView.ViewHolder {

    public InterceptingFrameLayout adContainer;
    public View adView;
    public FrameLayout removeAdsButton;
    public TextView removeAdsButtonText;

    public View removeAdsButtonTopDivider;
    public View removeAdsButtonBottomDivider;

    public AdvertisementViewHolder(View view) {
        super(view);

        this.adContainer = (InterceptingFrameLayout) view.findViewById(R.id.publisher_ad_container);
        this.removeAdsButton = (FrameLayout) view.findViewById(R.id.remove_ads_button);
        this.removeAdsButtonText = (TextView) view.findViewById(R.id.remove_ads_text);

        this.removeAdsButtonTopDivider = view.findViewById(R.id.remove_ads_top_divider);
        this.removeAdsButtonBottomDivider = view.findViewById(R.id.remove_ads_bottom_divider);

        // Runs in the base constructor, before any subclass field is initialised, and uses only
        // views found above.
        applyRemoveAdsButtonExperiment();
    }

    abstract protected void initializeViewHolder();

    protected void initialize() {
        applyTypeface();
        initializeViewHolder();
    }

    protected void applyTypeface() {
        // Each view is null-checked, so a layout without a remove-ads button still works with this
        // class.
        if (removeAdsButtonText != null) {
            FontsManager fontsManager = FontsManager.getInstance(getContext());
            Typeface typeFace = fontsManager.getDefaultTypeface();

            removeAdsButtonText.setTypeface(typeFace);
        }
    }

    protected void applyColorScheme(ApplicationColorScheme colorScheme) {
        if (removeAdsButton != null) {
            removeAdsButton.setBackgroundColor(colorScheme.getHeadlineColorScheme().getBackgroundColor());
        }

        if (removeAdsButtonText != null) {
            removeAdsButtonText.setTextColor(getRemoveAdsTextColor(colorScheme));
            // The tint follows the config style. A value of 0, or any value other than 1 to 3,
            // gives a transparent tint.
            ColorStateList colorStateList = ColorStateList.valueOf(getRemoveAdsTextBgColor());
            removeAdsButtonText.setBackgroundTintList(colorStateList);
        }

        int dividerColor = colorScheme.getHeadlineColorScheme().getDividerColor();
        if (removeAdsButtonTopDivider != null) {
            removeAdsButtonTopDivider.setBackgroundColor(dividerColor);
        }

        if (removeAdsButtonBottomDivider != null) {
            removeAdsButtonBottomDivider.setBackgroundColor(dividerColor);
        }
    }


    private void applyRemoveAdsButtonExperiment() {
        // Applies only when the style value is non-zero and both the button and its text exist.
        // The frame's foreground is removed, and the text itself becomes the rounded button.
        if (getRemoveAdsConfigValue() != 0 && removeAdsButton != null && removeAdsButtonText != null) {
            removeAdsButton.setForeground(null);
            Drawable background = ContextCompat.getDrawable(this.itemView.getContext(), R.drawable.round_button_shape);
            removeAdsButtonText.setBackground(background);

            ViewGroup.LayoutParams params = removeAdsButtonText.getLayoutParams();
            params.width = (int) UIUtils.convertDipToPixels(220f);
            params.height = (int) UIUtils.convertDipToPixels(32f);

            StateListAnimator stateListAnimator = AnimatorInflater.loadStateListAnimator(this.itemView.getContext(), R.animator.intro_build_button_anim);
            removeAdsButtonText.setStateListAnimator(stateListAnimator);

            // Given in sp, so this size follows the user's font scale.
            removeAdsButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Elevation is taken here in raw pixels, while the sizes above are converted from dp.
            removeAdsButtonText.setElevation(2);
        }
    }

    private int getRemoveAdsTextColor(ApplicationColorScheme colorScheme) {
        // Any non-zero style gets white text. Style 0 uses the default colour of the article
        // scheme's source colour list.
        if (getRemoveAdsConfigValue() != 0) {
            return Color.WHITE;
        }
        return colorScheme.getArticleColorScheme().getSourceColor().getDefaultColor();
    }

    private int getRemoveAdsTextBgColor() {
        // The long is cast to int to choose the switch case.
        return getRemoveAdsButtonBg((int) getRemoveAdsConfigValue());
    }

    private long getRemoveAdsConfigValue() {
        GApp app = GApp.instance;
        return app.getRemoveAdsConfigValue();
    }

    private int getRemoveAdsButtonBg(int styleType) {
        int backgroundColor;
        // Dark or light is read fresh on each call, so the current scheme decides the tint.
        boolean isDarkScheme = ColorSchemeManager.getInstance(this.itemView.getContext()).isDarkScheme();
        switch (styleType) {
            case 1:
                backgroundColor = this.itemView.getContext().getResources().getColor(R.color.accent_color);
                break;
            case 2:
                // Cases 2 and 3 each use one fixed ARGB colour for the dark scheme and another for
                // the light one.
                backgroundColor = isDarkScheme ? -13786615 : -13783292;
                break;
            case 3:
                backgroundColor = isDarkScheme ? -3510469 : -818883;
                break;
            default:
                backgroundColor = Color.TRANSPARENT;
        }
        return backgroundColor;
    }

    private void removeAdViewFromParentIfNeeded(View adView) {
        // A view can have only one parent, and addView throws if it already has one. A reused ad
        // view is therefore first removed from its old container.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    /**
     * Frees the view from any old parent, lets the subclass detach whatever it held, then stores,
     * adds and reports the new view, in that order.
     */
    public void attachAdView(View adView) {
        removeAdViewFromParentIfNeeded(adView);
        detachAdView();
        this.adView = adView;
        addAdvertisementView(adView);
        onAdViewAttached();
    }

    /**
     * No-op by default. Subclasses override it to show a loaded ad.
     */
    public void bindAd(Object ad) {
        // To be overriden
    }

    /**
     * No-op by default. Subclasses override it to release what bindAd set.
     */
    public void clearAd() {
        // To be overriden
    }

    public abstract void detachAdView();

    protected void onAdViewAttached() {
        // To be overriden
    }

    private void addAdvertisementView(View view) {
        // The subclass supplies the params, which decide how the ad sits inside the container.
        ViewGroup.LayoutParams adViewLayoutParams = getAdViewLayoutParams();
        adContainer.addView(view, adViewLayoutParams);
    }

    abstract protected ViewGroup.LayoutParams getAdViewLayoutParams();

    protected Context getContext() {
        return itemView.getContext();
    }
}
