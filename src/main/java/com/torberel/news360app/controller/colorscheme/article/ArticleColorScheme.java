/*
 * Defines the set of colors, color state lists, drawables and drawable resource ids that the
 * article screen reads to theme itself, plus a factory that maps a ColorScheme setting to one
 * concrete scheme. Subclasses implement the abstract getters and resolve values through the
 * protected helpers, which all read from the single stored context. A caller gets a scheme from
 * fromColorScheme and then calls getters as needed. The helpers keep no cache, so every getter
 * call goes back to the resources.
 */
package com.torberel.news360app.controller.colorscheme.article;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.settings.ColorScheme;

public abstract class ArticleColorScheme {

    /**
     * Set once in the constructor and read by all three resource helpers, so every value a scheme
     * returns comes from this context's resources.
     */
    protected Context context;

    /**
     * Keeping the application context rather than the one passed in means a scheme does not hold
     * on to a shorter-lived context such as an Activity; a null context fails here with a
     * NullPointerException.
     */
    public ArticleColorScheme(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each helper resolves the id against the current resources on every call; an id with no
     * matching resource makes Resources throw NotFoundException.
     */
    protected int getColor(int id) {
        return context.getResources().getColor(id);
    }

    protected ColorStateList getColorStateList(int id) {
        return context.getResources().getColorStateList(id);
    }

    protected Drawable getDrawable(int id) {
        return context.getResources().getDrawable(id);
    }

    public abstract int getDividerColor();

    public abstract int getBgColor();

    public abstract int getWebPanelBg();


    public abstract int getActionBarColor();

    public abstract int getActionBarIconColor();

    public abstract int getActionBarTextColor();

    public abstract int getActionBarTitleColor();

    /**
     * Unlike the color getters, the implementations here return a drawable resource id, not a
     * resolved color, so the caller must resolve it.
     */
    public abstract int getActionBarReaderBg();

    public abstract Drawable getActionBarMenuBgDrawable();

    public abstract int getActionBarBackIconId();



    public abstract int getActionBarTTSIconId();

    public abstract int getTextOptionsSmallFontIcon();

    public abstract int getTextOptionsLargeFontIcon();



    public abstract ColorStateList getSourceColor();

    public abstract ColorStateList getTopicColor();

    public abstract ColorStateList getLinkColor();

    public abstract int getTitleColor();

    public abstract int getTimeColor();

    public abstract int getTextColor();

    public abstract int getPreformattedTextColor();

    public abstract Drawable getWebUrlBg();

    public abstract int getWebUrlTextColor();

    public abstract int getRelatedTitleTextColor();

    public abstract int getRelatedInterestTitleTextColor();

    public abstract int getRelatedInterestDescriptionTextColor();


    public abstract int getSummaryBgColor();

    public abstract int getSummaryTextColor();

    public abstract int getSummarySubtitleColor();

    public abstract int getStickyBannerBackgroundColor();



    public abstract Drawable getLikeDrawable();

    public abstract Drawable getDislikeDrawable();

    public abstract Drawable getSaveDrawable();

    public abstract Drawable getShareDrawable();



    public abstract Drawable getPanelMoreDrawable();

    public abstract Drawable getPanelSourceDrawable();

    public abstract Drawable getPanelTextOptionsDrawable();

    public abstract Drawable getPanelThemesOptionsDrawable();


    /**
     * Returns a drawable resource id rather than a Drawable, as the sepia implementation shows.
     */
    public abstract int getImageInsertionPlaceholder();






    /**
     * Each listed enum constant maps to its own scheme class, and a fresh instance is built on
     * every call; passing a null colorScheme makes the switch throw a NullPointerException.
     */
    public static ArticleColorScheme fromColorScheme(Context context, ColorScheme colorScheme) {

        switch (colorScheme) {
            case LightWhite:
                return new LightWhiteArticleColorScheme(context);

            case LightBlue:
                return new LightBlueArticleColorScheme(context);

            case LightSepia:
                return new LightSepiaArticleColorScheme(context);



            case DarkBlue:
                return new DarkBlueArticleColorScheme(context);

            case DarkGray:
                return new DarkGrayArticleColorScheme(context);

            case DarkBlack:
                return new DarkBlackArticleColorScheme(context);


        }

        // Reached by any constant without a case above, so unknown or later-added schemes fall
        // back to the light white scheme instead of failing.
        return new LightWhiteArticleColorScheme(context);
    }

}
