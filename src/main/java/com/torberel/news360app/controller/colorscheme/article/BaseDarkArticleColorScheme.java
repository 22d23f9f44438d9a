/*
 * Supplies shared values for the dark article schemes: text, title, time and link colors, action
 * bar icon and text colors, and the like, dislike, save, share and panel drawables. Each override
 * resolves one dark or night resource through the base class helpers on every call. Concrete dark
 * schemes extend it and add the members it leaves open.
 */
package com.torberel.news360app.controller.colorscheme.article;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

/**
 * Does not implement getActionBarColor, getBgColor, getWebPanelBg, getDividerColor,
 * getActionBarMenuBgDrawable, getWebUrlBg, getSummaryBgColor or getImageInsertionPlaceholder, so
 * each concrete dark scheme must supply those while any of them may still override the values set
 * here.
 */
public abstract class BaseDarkArticleColorScheme extends ArticleColorScheme {

    protected BaseDarkArticleColorScheme(Context context) {
        super(context);
    }


    @Override
    public int getActionBarIconColor() {
        return getColor(R.color.article_actionbar_icon_dark);
    }

    @Override
    public int getActionBarTextColor() {
        return getColor(R.color.actionbar_article_text_dark);
    }

    @Override
    public int getActionBarTitleColor() {
        return getColor(R.color.actionbar_article_title_dark);
    }


    /**
     * Title, time, body text, preformatted text and URL text all use night colors, so these values
     * hold for every dark variant unless a subclass overrides them.
     */
    @Override
    public int getTitleColor() {
        return getColor(R.color.article_title_night);
    }

    @Override
    public int getTimeColor() {
        return getColor(R.color.article_time_night);
    }

    /**
     * Source, topic and link colors come back as ColorStateLists so the views can switch color by
     * state, for example when pressed, rather than showing one fixed color.
     */
    @Override
    public ColorStateList getSourceColor() {
        return getColorStateList(R.color.article_source_selector_dark);
    }

    @Override
    public int getTextColor() {
        return getColor(R.color.article_text_night);
    }

    @Override
    public ColorStateList getTopicColor() {
        return getColorStateList(R.color.article_topic_text_night_selector);
    }

    @Override
    public ColorStateList getLinkColor() {
        return getColorStateList(R.color.article_link_selector_dark);
    }

    @Override
    public int getPreformattedTextColor() {
        return getColor(R.color.article_text_preformatted_night);
    }

    @Override
    public int getWebUrlTextColor() {
        return getColor(R.color.article_url_night);
    }

    @Override
    public int getRelatedTitleTextColor() {
        return getColor(R.color.article_related_title_night);
    }

    @Override
    public int getRelatedInterestTitleTextColor() {
        return getColor(R.color.related_interest_title_dark);
    }

    @Override
    public int getRelatedInterestDescriptionTextColor() {
        return getColor(R.color.related_interest_description_dark);
    }


    /**
     * The summary text and subtitle colors are set here, but the summary background is left to
     * each subclass, so that pair must still read well on whatever background the subclass
     * chooses.
     */
    @Override
    public int getSummarySubtitleColor() {
        return getColor(R.color.article_summary_subtitle_night);
    }

    @Override
    public int getSummaryTextColor() {
        return getColor(R.color.article_summary_text_night);
    }

    @Override
    public int getStickyBannerBackgroundColor() {
        return getColor(R.color.headline_sticky_banner_background_dark);
    }


    /**
     * Each call builds its Drawable from resources again, since nothing is cached at this level.
     */
    @Override
    public Drawable getLikeDrawable() {
        return getDrawable(R.drawable.article_like_selector_dark);
    }

    @Override
    public Drawable getDislikeDrawable() {
        return getDrawable(R.drawable.article_dislike_selector_dark);
    }

    @Override
    public Drawable getSaveDrawable() {
        return getDrawable(R.drawable.article_save_selector_dark);
    }

    @Override
    public Drawable getShareDrawable() {
        return getDrawable(R.drawable.actionbar_share_dark);
    }

    @Override
    public Drawable getPanelMoreDrawable() {
        return getDrawable(R.drawable.action_panel_more_dark);
    }

    @Override
    public Drawable getPanelSourceDrawable() {
        return getDrawable(R.drawable.action_panel_source_dark);
    }

    @Override
    public Drawable getPanelTextOptionsDrawable() {
        return getDrawable(R.drawable.action_panel_text_options_dark);
    }

    @Override
    public Drawable getPanelThemesOptionsDrawable() {
        return getDrawable(R.drawable.action_panel_themes_dark);
    }


    /**
     * These five return drawable resource ids without resolving them, unlike the getters above, so
     * the caller loads them itself.
     */
    @Override
    public int getActionBarBackIconId() { return R.drawable.article_actionbar_back_dark; }

    @Override
    public int getActionBarReaderBg() { return R.drawable.article_actionbar_reader_bg_dark; }

    /**
     * The dark schemes use the white text-to-speech icon, so it stands out on a dark action bar.
     */
    @Override
    public int getActionBarTTSIconId() { return R.drawable.actionbar_tts_white; }

    @Override
    public int getTextOptionsLargeFontIcon() { return R.drawable.article_text_options_large_font_night; }

    @Override
    public int getTextOptionsSmallFontIcon() { return R.drawable.article_text_options_small_font_night; }
}
