/*
 * Maps a ColorScheme setting to one of six concrete theme objects, each answering three appearance
 * queries: background color, rounded background drawable and loading-row color. Subclasses resolve
 * their resource ids through getColor and getDrawable, which read from the application context
 * kept at construction.
 */
package com.torberel.news360app.controller.colorscheme.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.settings.ColorScheme;

public abstract class ThemeColorScheme {


    protected Context context;

    public ThemeColorScheme(Context context){
        // Keeps the application context rather than the one passed in, so a scheme kept around
        // does not hold on to an activity; a null context throws here.
        this.context = context.getApplicationContext();
    }

    public static ThemeColorScheme fromColorScheme(Context context, ColorScheme colorScheme){
        switch (colorScheme){
            case LightSepia:
                return new LightSepiaThemeColorScheme(context);
            case LightBlue:
                return new LightBlueThemeColorScheme(context);
            case LightWhite:
                return new LightWhiteThemeColorScheme(context);
            case DarkBlue:
                return new DarkBlueThemeColorScheme(context);
            case DarkBlack:
                return new DarkBlackThemeColorScheme(context);
            case DarkGray:
                return new DarkGrayThemeColorScheme(context);
            // Any value without its own case falls back to the light-white scheme.
            default:
                return new LightWhiteThemeColorScheme(context);
        }
    }

    public abstract int getBackgroundColor();

    public abstract Drawable getBackgroundRoundDrawable();

    public abstract int getLoadingRowColor();

    protected int getColor(int resId) {
        return context.getResources().getColor(resId);
    }

    protected Drawable getDrawable(int resId) {
        return context.getResources().getDrawable(resId);
    }
}
