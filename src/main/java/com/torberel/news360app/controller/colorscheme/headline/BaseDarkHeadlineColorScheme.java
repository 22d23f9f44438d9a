/*
 * Supplies the dark-background values for headline screens. Each override resolves one fixed
 * dark-variant color or drawable through the inherited getColor and getDrawable helpers, which
 * read from the application context's resources. The bottom navigation methods instead hand back
 * raw drawable and style resource ids for the caller to resolve. The main background, shimmer
 * placeholder and image placeholder colors stay abstract, so each concrete dark scheme built by
 * HeadlineColorScheme.fromColorScheme must still supply them.
 */
package com.torberel.news360app.controller.colorscheme.headline;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

/**
 * Base abstract class for color schemes that have dark background
 */
public abstract class BaseDarkHeadlineColorScheme extends HeadlineColorScheme {

    /**
     * Creates base dark color scheme
     *
     * @param context context, must be not null
     */
    protected BaseDarkHeadlineColorScheme(Context context) {
        // The base constructor keeps only the application context, so an Activity passed here is
        // not itself held by the scheme; a null context fails there with a NullPointerException.
        super(context);
    }

    @Override
    public int getSwipeRefreshBgColor() {
        return getColor(R.color.headline_swipe_refresh_background_dark);
    }

    @Override
    public int getSwipeRefreshProgressColor() {
        return getColor(R.color.headline_swipe_refresh_progress_dark);
    }

    @Override
    public int getHeadlineTagColor() {
        // Dark schemes give tag labels the light accent variant, the reverse of the light base,
        // which uses the plain accent color for the same label.
        return getColor(R.color.accent_color_light);
    }

    @Override
    public int getTextColor() {
        return getColor(R.color.headline_text_dark);
    }

    @Override
    public int getGeoLocationTextColor() {
        return getColor(R.color.headline_nav_text_dark);
    }

    @Override
    public Drawable getGeoLocationSettingsDrawable() {
        // Uses a separate app bar settings icon variant for the geo location view, while the light
        // base uses the standard one.
        return getDrawable(R.drawable.headline_settings_nm_appbar);
    }

    @Override
    public int getAdvertisementTitleColor() {
        return getColor(R.color.advertisement_title_color_dark);
    }

    @Override
    public Drawable getAdvertisementBorderDrawable() {
        return getDrawable(R.drawable.advertisement_border_dark);
    }

    @Override
    public int getStickyBannerBackgroundColor() {
        return getColor(R.color.headline_sticky_banner_background_dark);
    }

    @Override
    public int getNativeAdvertisementBackgroundColor() {
        return getColor(R.color.headline_native_ad_background_dark);
    }

    @Override
    public int getDividerColor() {
        return getColor(R.color.headline_divider_dark);
    }

    @Override
    public Drawable getLikeDrawable() {
        return getDrawable(R.drawable.action_like_selector_dark);
    }

    @Override
    public Drawable getDislikeDrawable() {
        return getDrawable(R.drawable.action_dislike_selector_dark);
    }

    @Override
    public int getBottomNavBreakingSelector() {
        // From here down the methods return resource ids instead of resolved values, so the caller
        // resolves each selector or text style itself; every tab has its own dark-specific
        // selector resource.
        return R.drawable.headline_breaking_dark_selector;
    }

    @Override
    public int getBottomNavHomeSelector() {
        return R.drawable.headline_home_dark_selector;
    }

    @Override
    public int getBottomNavInterestsSelector() {
        return R.drawable.headline_interests_dark_selector;
    }

    @Override
    public int getBottomNavLocalSelector() {
        return R.drawable.headline_local_dark_selector;
    }

    @Override
    public int getBottomNavSettingsSelector() {
        return R.drawable.headline_settings_dark_selector;
    }

    @Override
    public int getBottomNavTextActiveStyle() {
        return R.style.NavigationActive_Dark;
    }

    @Override
    public int getBottomNavTextInactiveStyle() {
        return R.style.NavigationInactive_Dark;
    }
}
