/*
 * Supplies the light-background values for headline screens, mirroring the dark base. Each
 * override resolves a light-variant color or drawable through the inherited getColor and
 * getDrawable helpers, and the bottom navigation methods return raw drawable and style resource
 * ids. Unlike the dark base, it leaves the divider color abstract, along with the main background,
 * shimmer and image placeholder colors. Every concrete light scheme returned by fromColorScheme,
 * including the default LightWhite fallback, must therefore provide all four.
 */
package com.torberel.news360app.controller.colorscheme.headline;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

/**
 * Base abstract class for color schemes that have light background
 */
public abstract class BaseLightHeadlineColorScheme extends HeadlineColorScheme {

    /**
     * Creates base light color scheme
     *
     * @param context context, must be not null
     */
    protected BaseLightHeadlineColorScheme(Context context) {
        super(context);
    }

    @Override
    public int getSwipeRefreshBgColor() {
        return getColor(R.color.headline_swipe_refresh_background_light);
    }

    @Override
    public int getSwipeRefreshProgressColor() {
        return getColor(R.color.headline_swipe_refresh_progress_light);
    }

    @Override
    public int getHeadlineTagColor() {
        // Uses the base accent color, whereas the dark base switches to the light accent variant
        // for the same category label.
        return getColor(R.color.accent_color);
    }

    @Override
    public int getTextColor() {
        return getColor(R.color.headline_text_light);
    }

    @Override
    public int getGeoLocationTextColor() {
        return getColor(R.color.headline_nav_text_light);
    }

    @Override
    public Drawable getGeoLocationSettingsDrawable() {
        // Uses the standard app bar settings icon, where the dark base picks a separate variant
        // for the geo location settings icon.
        return getDrawable(R.drawable.headline_settings_appbar);
    }

    @Override
    public int getAdvertisementTitleColor() {
        return getColor(R.color.advertisement_title_color_light);
    }

    @Override
    public Drawable getAdvertisementBorderDrawable() {
        return getDrawable(R.drawable.advertisement_border_light);
    }

    @Override
    public int getStickyBannerBackgroundColor() {
        return getColor(R.color.headline_sticky_banner_background_light);
    }

    @Override
    public int getNativeAdvertisementBackgroundColor() {
        return getColor(R.color.headline_native_ad_background_light);
    }

    @Override
    public Drawable getLikeDrawable() {
        return getDrawable(R.drawable.action_like_selector_light);
    }

    @Override
    public Drawable getDislikeDrawable() {
        return getDrawable(R.drawable.action_dislike_selector_light);
    }

    @Override
    public int getBottomNavBreakingSelector() {
        // Light tab selectors are the unsuffixed resources, while the dark base uses the same
        // names with a dark suffix; the value is an id for the caller to resolve, not a Drawable.
        return R.drawable.headline_breaking_selector;
    }

    @Override
    public int getBottomNavHomeSelector() {
        return R.drawable.headline_home_selector;
    }

    @Override
    public int getBottomNavInterestsSelector() {
        return R.drawable.headline_interests_selector;
    }

    @Override
    public int getBottomNavLocalSelector() {
        return R.drawable.headline_local_selector;
    }

    @Override
    public int getBottomNavSettingsSelector() {
        return R.drawable.headline_settings_selector;
    }

    @Override
    public int getBottomNavTextActiveStyle() {
        return R.style.NavigationActive_Light;
    }

    @Override
    public int getBottomNavTextInactiveStyle() {
        return R.style.NavigationInactive_Light;
    }
}
