/*
 * Supplies resources for the light-white theme, which fromColorScheme also returns for any
 * unmatched setting; it shares the light background color and rounded light drawable with the
 * other light themes and has its own loading-row color.
 */
package com.torberel.news360app.controller.colorscheme.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

public class LightWhiteThemeColorScheme extends ThemeColorScheme{

    protected LightWhiteThemeColorScheme(Context context) {
        super(context);
    }

    @Override
    public int getBackgroundColor() {
        return getColor(R.color.theme_background_light);
    }

    @Override
    public Drawable getBackgroundRoundDrawable() {
        return getDrawable(R.drawable.theme_round_bg_light);
    }

    @Override
    public int getLoadingRowColor() {
        return getColor(R.color.article_image_placeholder_light_white);
    }
}
