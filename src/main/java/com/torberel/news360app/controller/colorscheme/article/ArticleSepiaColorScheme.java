/*
 * Supplies the sepia article palette from the context's resources. ColorStateList and Drawable
 * values are resolved on each call, and most int getters return resolved colors. The topic
 * background, image placeholder, options icon and font icon getters instead return raw drawable
 * ids, which callers resolve. Several entries reuse light-scheme resources: the source and link
 * selectors and both font icons. A change to those shared resources therefore alters both the
 * light and sepia palettes.
 */
package com.torberel.news360app.controller.colorscheme.article;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

public class ArticleSepiaColorScheme extends ArticleColorScheme {

    /**
     * Protected, so instances come from the same package or a subclass.
     */
    protected ArticleSepiaColorScheme(Context context) {
        super(context);
    }

    @Override
    public int getBgColor() {
        // The color is looked up without a theme on every call; no value is cached.
        return context.getResources().getColor(R.color.article_bg_sepia);
    }

    @Override
    public Drawable getActionBarMenuBgDrawable() {
        return context.getResources().getDrawable(R.drawable.popup_menu_bg_sepia);
    }

    @Override
    public int getActionBarTextColor() {
        return context.getResources().getColor(R.color.actionbar_article_text_sepia);
    }

    @Override
    public int getTitleColor() {
        return context.getResources().getColor(R.color.article_title_sepia);
    }

    @Override
    public int getTimeColor() {
        return context.getResources().getColor(R.color.article_time_sepia);
    }

    @Override
    public ColorStateList getSourceColor() {
        // This reuses the light source selector rather than a sepia-specific one.
        return context.getResources().getColorStateList(R.color.article_source_selector_light);
    }

    @Override
    public int getDividerColor() {
        return context.getResources().getColor(R.color.article_divider_sepia);
    }

    @Override
    public int getTextColor() {
        return context.getResources().getColor(R.color.article_text_sepia);
    }

    @Override
    public ColorStateList getTopicColor() {
        return context.getResources().getColorStateList(R.color.article_topic_text_sepia_selector);
    }

    @Override
    public ColorStateList getLinkColor() {
        // The link selector is likewise shared with the light scheme.
        return context.getResources().getColorStateList(R.color.article_link_selector_light);
    }

    @Override
    public int getTopicBackground() {
        // Returns a drawable id, not a color, despite the int type.
        return R.drawable.article_topic_bg_sepia;
    }

    @Override
    public int getImageInsertionPlaceholder() {
        return R.drawable.article_image_insertion_placeholder_sepia;
    }

    @Override
    public int getActionBarMenuTextOptionsIcon() {
        return R.drawable.actionbar_overflow_reading_opt_sepia;
    }

    @Override
    public int getPreformattedTextColor() {
        return context.getResources().getColor(R.color.article_text_preformatted_sepia);
    }

    @Override
    public Drawable getWebUrlBg() {
        return context.getResources().getDrawable(R.drawable.article_web_host_bg_sepia);
    }

    @Override
    public int getWebUrlTextColor() {
        return context.getResources().getColor(R.color.article_url_sepia);
    }

    @Override
    public int getWebPanelBg() {
        return context.getResources().getColor(R.color.article_webpanel_bg_sepia);
    }

    @Override
    public int getRelatedTitleTextColor() {
        return context.getResources().getColor(R.color.article_related_title_sepia);
    }

    @Override
    public int getTextOptionsSmallFontIcon() {
        // Both font icons are the plain ones also returned by the light scheme.
        return R.drawable.article_text_options_small_font;
    }

    @Override
    public int getTextOptionsLargeFontIcon() {
        return R.drawable.article_text_options_large_font;
    }

    @Override
    public int getSummaryBgColor() {
        return context.getResources().getColor(R.color.article_summary_bg_sepia);
    }

    @Override
    public int getSummaryTitleColor() {
        return context.getResources().getColor(R.color.article_summary_title_sepia);
    }

    @Override
    public int getSummarySubtitleColor() {
        return context.getResources().getColor(R.color.article_summary_subtitle_sepia);
    }

    @Override
    public Drawable getSummaryIconDrawable() {
        // Sepia is the only scheme with its own summary icon; light and night share the plain one.
        return context.getResources().getDrawable(R.drawable.article_summary_icon_sepia);
    }
}
