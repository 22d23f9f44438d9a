/*
 * Builds the main, headline, article and theme colour schemes for one ColorScheme setting and
 * returns them unchanged through getters. All four are built once in the constructor from the same
 * context and setting. Another setting needs a new instance.
 */
package com.torberel.news360app.controller.colorscheme;

import android.content.Context;

import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.colorscheme.headline.HeadlineColorScheme;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.colorscheme.theme.ThemeColorScheme;
import com.torberel.news360app.settings.ColorScheme;

/**
 * The schemes of every part of the app (main screens, headlines, article, theme cells) for one
 * application colour scheme.
 */
public class ApplicationColorScheme {

    /**
     * The setting all four part schemes were built from.
     */
    private final ColorScheme colorScheme;
    private final MainColorScheme mainColorScheme;
    private final HeadlineColorScheme headlineColorScheme;
    private final ArticleColorScheme articleColorScheme;
    private final ThemeColorScheme themeColorScheme;

    /**
     * Every part scheme is built here, so the getters only return fields and do no further work.
     */
    public ApplicationColorScheme(Context context, ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
        mainColorScheme = MainColorScheme.fromColorScheme(context, colorScheme);
        headlineColorScheme = HeadlineColorScheme.fromColorScheme(context, colorScheme);
        articleColorScheme = ArticleColorScheme.fromColorScheme(context, colorScheme);
        themeColorScheme = ThemeColorScheme.fromColorScheme(context, colorScheme);
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public MainColorScheme getMainColorScheme() {
        return mainColorScheme;
    }

    public HeadlineColorScheme getHeadlineColorScheme() {
        return headlineColorScheme;
    }

    public ArticleColorScheme getArticleColorScheme() {
        return articleColorScheme;
    }

    public ThemeColorScheme getThemeColorScheme() {
        return themeColorScheme;
    }
}
