/*
 * Completes the light base as a sepia scheme: it fills in the six members the light base leaves
 * abstract and swaps the body, title, time, summary, URL and action bar text values for sepia
 * ones. Values not overridden, such as the link and source selectors and the like, dislike, save
 * and share drawables, come from the light base. Because the related title colors in the light
 * base call getTextColor, they also turn sepia here.
 */
package com.torberel.news360app.controller.colorscheme.article;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

/**
 * Concrete, because together with the light base it implements every abstract getter of
 * ArticleColorScheme.
 */
public class LightSepiaArticleColorScheme extends BaseLightArticleColorScheme {

    /**
     * Protected, so outside its package it can be reached only through subclasses;
     * fromColorScheme, in the same package, builds it for LightSepia.
     */
    protected LightSepiaArticleColorScheme(Context context) {
        super(context);
    }

    @Override
    public int getActionBarColor() { return getColor(R.color.article_actionbar_bg_sepia); }

    @Override
    public int getBgColor() {
        return getColor(R.color.article_bg_light_sepia);
    }

    @Override
    public Drawable getActionBarMenuBgDrawable() { return getDrawable(R.drawable.popup_menu_bg_sepia); }

    @Override
    public int getActionBarTextColor() {
        return getColor(R.color.actionbar_article_text_sepia);
    }

    /**
     * The action bar title and the article title both resolve article_title_sepia, so changing
     * that one resource changes both.
     */
    @Override
    public int getActionBarTitleColor() {
        return getColor(R.color.article_title_sepia);
    }

    @Override
    public int getTitleColor() {
        return getColor(R.color.article_title_sepia);
    }

    @Override
    public int getTimeColor() {
        return getColor(R.color.article_time_sepia);
    }

    @Override
    public int getTextColor() {
        return getColor(R.color.article_text_sepia);
    }

    /**
     * Only the topic selector is replaced; source and link selectors keep the light base values.
     */
    @Override
    public ColorStateList getTopicColor() {
        return getColorStateList(R.color.article_topic_text_sepia_selector);
    }

    @Override
    public int getPreformattedTextColor() {
        return getColor(R.color.article_text_preformatted_sepia);
    }


    @Override
    public Drawable getWebUrlBg() {
        return getDrawable(R.drawable.article_web_host_bg_sepia);
    }

    @Override
    public int getWebUrlTextColor() {
        return getColor(R.color.article_url_sepia);
    }

    @Override
    public int getWebPanelBg() {
        return getColor(R.color.article_webpanel_bg_sepia);
    }



    @Override
    public int getSummaryBgColor() {
        return getColor(R.color.article_summary_bg_sepia);
    }

    @Override
    public int getSummaryTextColor() {
        return getColor(R.color.article_summary_text_sepia);
    }

    @Override
    public int getSummarySubtitleColor() {
        return getColor(R.color.article_summary_subtitle_sepia);
    }



    @Override
    public int getDividerColor() {
        return getColor(R.color.divider_sepia);
    }


    /**
     * Returns the raw drawable resource id; the caller loads the drawable.
     */
    @Override
    public int getImageInsertionPlaceholder() {
        return R.drawable.article_image_insertion_placeholder_sepia;
    }
}
