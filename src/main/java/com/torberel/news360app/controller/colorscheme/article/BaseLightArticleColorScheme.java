/*
 * Supplies shared values for the light article schemes: action bar color and text colors, body and
 * time colors, link, topic and source selectors, summary colors and the light action and panel
 * drawables. Values are resolved through the base class helpers on every call. Two related-content
 * colors are tied to getTextColor, so a subclass that changes the body text color changes them
 * too.
 */
package com.torberel.news360app.controller.colorscheme.article;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

/**
 * Leaves getBgColor, getWebPanelBg, getDividerColor, getActionBarMenuBgDrawable, getTitleColor and
 * getImageInsertionPlaceholder unimplemented, so every concrete light scheme must provide them.
 */
public abstract class BaseLightArticleColorScheme extends ArticleColorScheme {

    protected BaseLightArticleColorScheme(Context context) {
        super(context);
    }




    /**
     * Gives all light schemes one default action bar color; the dark base leaves this member to
     * its subclasses.
     */
    @Override
    public int getActionBarColor() { return getColor(R.color.actionbar_bg_light); }

    @Override
    public int getActionBarIconColor() {
        return getColor(R.color.article_actionbar_icon_light);
    }

    @Override
    public int getActionBarTextColor() {
        // A subclass can override this and the action bar title color to match its own background,
        // as the sepia scheme does.
        return getColor(R.color.actionbar_article_text_light_white);
    }

    @Override
    public int getActionBarTitleColor() {
        return getColor(R.color.actionbar_article_title_light);
    }

    @Override
    public int getTimeColor() {
        return getColor(R.color.article_time_light_base);
    }

    @Override
    public ColorStateList getSourceColor() {
        return getColorStateList(R.color.article_source_selector_light);
    }

    @Override
    public ColorStateList getTopicColor() {
        return getColorStateList(R.color.article_topic_text_normal_selector);
    }

    @Override
    public ColorStateList getLinkColor() {
        return getColorStateList(R.color.article_link_selector_light);
    }

    @Override
    public int getPreformattedTextColor() {
        return getColor(R.color.article_text_preformatted_normal);
    }

    /**
     * The light base sets the web URL background itself, where the dark base leaves it to each
     * subclass.
     */
    @Override
    public Drawable getWebUrlBg() {
        return getDrawable(R.drawable.article_web_host_bg_light);
    }

    @Override
    public int getWebUrlTextColor() {
        return getColor(R.color.article_url_normal);
    }

    /**
     * Calls the overridable getTextColor rather than a fixed resource, so for the sepia scheme
     * this returns the article_text_sepia color, not article_text_light_base.
     */
    @Override
    public int getRelatedTitleTextColor() {
        return getTextColor();
    }

    /**
     * Tied to the body text color in the same way, while the interest description below keeps its
     * own fixed light color in every subclass.
     */
    @Override
    public int getRelatedInterestTitleTextColor() {
        return getTextColor();
    }

    @Override
    public int getRelatedInterestDescriptionTextColor() {
        return getColor(R.color.related_interest_description_light);
    }




    /**
     * Changing this in a subclass also changes the related title and related interest title
     * colors, since both call it.
     */
    @Override
    public int getTextColor() {
        return getColor(R.color.article_text_light_base);
    }


    /**
     * Subclasses can replace the summary background, text and subtitle together; replacing only
     * the background could leave these text colors on a background they were not chosen for.
     */
    @Override
    public int getSummaryBgColor() {
        return getColor(R.color.article_summary_bg_light_base);
    }

    @Override
    public int getSummaryTextColor() {
        return getColor(R.color.article_summary_text_normal);
    }

    @Override
    public int getSummarySubtitleColor() {
        return getColor(R.color.article_summary_subtitle_normal);
    }

    @Override
    public int getStickyBannerBackgroundColor() {
        return getColor(R.color.headline_sticky_banner_background_light);
    }


    /**
     * Like the dark base, these getters build a fresh Drawable from resources on each call and
     * keep nothing.
     */
    @Override
    public Drawable getLikeDrawable() {
        return getDrawable(R.drawable.article_like_selector_light);
    }

    @Override
    public Drawable getDislikeDrawable() {
        return getDrawable(R.drawable.article_dislike_selector_light);
    }

    @Override
    public Drawable getSaveDrawable() {
        return getDrawable(R.drawable.article_save_selector_light);
    }

    @Override
    public Drawable getShareDrawable() {
        return getDrawable(R.drawable.actionbar_share_light);
    }

    @Override
    public Drawable getPanelMoreDrawable() {
        return getDrawable(R.drawable.action_panel_more_light);
    }

    @Override
    public Drawable getPanelSourceDrawable() {
        return getDrawable(R.drawable.action_panel_source_light);
    }

    @Override
    public Drawable getPanelTextOptionsDrawable() {
        return getDrawable(R.drawable.action_panel_text_options_light);
    }

    @Override
    public Drawable getPanelThemesOptionsDrawable() {
        return getDrawable(R.drawable.action_panel_themes_light);
    }


    /**
     * These return drawable resource ids, not resolved drawables or colors; the caller must load
     * them.
     */
    @Override
    public int getActionBarBackIconId() { return R.drawable.article_actionbar_back_light; }

    @Override
    public int getActionBarReaderBg() { return R.drawable.article_actionbar_reader_bg_light; }

    @Override
    public int getActionBarTTSIconId() { return R.drawable.actionbar_tts_light; }

    @Override
    public int getTextOptionsLargeFontIcon() { return R.drawable.article_text_options_large_font; }

    @Override
    public int getTextOptionsSmallFontIcon() { return R.drawable.article_text_options_small_font; }
}
