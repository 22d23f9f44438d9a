/*
 * Supplies resources for the dark-black theme, built by ThemeColorScheme.fromColorScheme: it
 * shares the dark background color and rounded dark drawable with the other dark themes, and only
 * its loading-row placeholder color is its own.
 */
package com.torberel.news360app.controller.colorscheme.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

public class DarkBlackThemeColorScheme extends ThemeColorScheme{

    protected DarkBlackThemeColorScheme(Context context) {
        super(context);
    }

    @Override
    public int getBackgroundColor() {
        return getColor(R.color.theme_background_dark);
    }

    @Override
    public Drawable getBackgroundRoundDrawable() {
        return getDrawable(R.drawable.theme_round_bg_dark);
    }

    @Override
    public int getLoadingRowColor() {
        return getColor(R.color.article_image_placeholder_dark_black);
    }
}
