package com.torberel.news360app.controller.colorscheme.headline;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.settings.ColorScheme;

/**
 * Class for getting resources (colors, drawables, etc.) that depends on app color scheme.
 */
public abstract class HeadlineColorScheme {

    private Context context;

    /**
     * Creates HeadlineColorScheme
     *
     * @param context context, must be not null
     */
    public HeadlineColorScheme(Context context) {
        // The application context is kept rather than the one passed in, so a scheme can outlive
        // an Activity without holding it. A null context throws NullPointerException here.
        this.context = context.getApplicationContext();
    }

    protected int getColor(int colorRes) {
        // Resources.getColor(int) resolves without a theme. The result depends only on the
        // resource and the device configuration, not on any Activity theme.
        return context.getResources().getColor(colorRes);
    }

    protected Drawable getDrawable(int drawableRes) {
        // Resources builds a new Drawable on every call. Instances from the same resource share
        // constant state, so callers must mutate() before altering one.
        return context.getResources().getDrawable(drawableRes);
    }

    /**
     * Creates HeadlineColorScheme
     *
     * @param colorScheme required color scheme, must be not null
     * @param context     context, must be not null
     * @return HeadlineColorScheme for required {@link com.torberel.news360app.settings.ColorScheme}
     */
    public static HeadlineColorScheme fromColorScheme(Context context, ColorScheme colorScheme) {
        // Switching on a null colorScheme throws NullPointerException, because an enum switch
        // reads the value's ordinal.
        switch (colorScheme) {
            case LightWhite:
                return new LightWhiteHeadlineColorScheme(context);
            case LightBlue:
                return new LightBlueHeadlineColorScheme(context);
            case LightSepia:
                return new LightSepiaHeadlineColorScheme(context);
            case DarkBlue:
                return new DarkBlueHeadlineColorScheme(context);
            case DarkGray:
                return new DarkGrayHeadlineColorScheme(context);
            case DarkBlack:
                return new DarkBlackHeadlineColorScheme(context);
            // Any enum value not listed above falls back to the light white scheme, the same as
            // LightWhite. A new ColorScheme value needs its own case here or it will render light.
            default:
                return new LightWhiteHeadlineColorScheme(context);
        }
    }

    /**
     * @return main background color.
     */
    public abstract int getBackgroundColor();

    /**
     * @return swipe refresh button background color.
     */
    public abstract int getSwipeRefreshBgColor();

    /**
     * @return swipe refresh progress color.
     */
    public abstract int getSwipeRefreshProgressColor();

    /**
     * @return color of the Headline category label.
     */
    public abstract int getHeadlineTagColor();

    /**
     * @return text color of the headline card.
     */
    public abstract int getTextColor();

    /**
     * @return text color of the geo location message view.
     */
    public abstract int getGeoLocationTextColor();

    /**
     * @return the drawable for the settings icon of the geo location message view.
     */
    public abstract Drawable getGeoLocationSettingsDrawable();

    /**
     * @return text color of the advertisement title.
     */
    public abstract int getAdvertisementTitleColor();

    /**
     * @return border drawable of an advertisement cell.
     */
    public abstract Drawable getAdvertisementBorderDrawable();

    /**
     * @return background of sticky banner panel.
     */
    public abstract int getStickyBannerBackgroundColor();

    /**
     * @return background color of the native advertisement cell.
     */
    public abstract int getNativeAdvertisementBackgroundColor();

    /**
     * @return color of the headline cell divider.
     */
    public abstract int getDividerColor();

    /**
     * @return drawable for the like icon.
     */
    public abstract Drawable getLikeDrawable();

    /**
     * @return drawable for the dislike icon.
     */
    public abstract Drawable getDislikeDrawable();

    /**
     * @return placeholder color for shimmering images.
     */
    public abstract int getLoadingRowShimmeringColor();

    /**
     * @return placeholder color for slow loading images.
     */
    public abstract int getImagePlaceholderColor();

    /* Bottom navigation view section */

    /**
     * @return drawable selector resource for the breaking news tab icon.
     */
    public abstract int getBottomNavBreakingSelector();

    /**
     * @return drawable selector resource for the home news tab icon.
     */
    public abstract int getBottomNavHomeSelector();

    /**
     * @return drawable selector resource for the interests tab icon.
     */
    public abstract int getBottomNavInterestsSelector();

    /**
     * @return drawable selector resource for the local news tab icon.
     */
    public abstract int getBottomNavLocalSelector();

    /**
     * @return drawable selector resource for the settings tab icon.
     */
    public abstract int getBottomNavSettingsSelector();

    /**
     * @return active style for the navigation item.
     */
    public abstract int getBottomNavTextActiveStyle();

    /**
     * @return inactive style for the navigation item.
     */
    public abstract int getBottomNavTextInactiveStyle();
}
