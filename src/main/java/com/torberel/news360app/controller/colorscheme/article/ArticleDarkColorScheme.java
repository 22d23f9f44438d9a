/*
 * Supplies the night article palette from the context's resources. Getters returning a
 * ColorStateList or Drawable resolve it on each call. The int getters are of two kinds: most
 * return a resolved color value, but getTopicBackground, getImageInsertionPlaceholder,
 * getActionBarMenuTextOptionsIcon and the two font icon getters return raw drawable resource ids.
 * Callers must therefore resolve those ids themselves and must not use them as colors.
 */
package com.torberel.news360app.controller.colorscheme.article;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

public class ArticleDarkColorScheme extends ArticleColorScheme {

    /**
     * Protected, so instances come from the same package or a subclass rather than arbitrary
     * callers.
     */
    protected ArticleDarkColorScheme(Context context) {
        super(context);
    }

    @Override
    public int getBgColor() {
        // Resources.getColor(int) looks the value up without a theme on every call; nothing is
        // cached here.
        return context.getResources().getColor(R.color.article_bg_night);
    }

    @Override
    public Drawable getActionBarMenuBgDrawable() {
        // Resources.getDrawable returns a separate Drawable object on each call, so state set on
        // one result doesn't carry over to the next.
        return context.getResources().getDrawable(R.drawable.popup_menu_bg_dark);
    }

    @Override
    public int getActionBarTextColor() {
        return context.getResources().getColor(R.color.actionbar_article_text_dark);
    }

    @Override
    public int getTitleColor() {
        return context.getResources().getColor(R.color.article_title_night);
    }

    @Override
    public int getTimeColor() {
        return context.getResources().getColor(R.color.article_time_night);
    }

    @Override
    public ColorStateList getSourceColor() {
        // A selector list lets the source text color change with view state, such as pressed.
        return context.getResources().getColorStateList(R.color.article_source_selector_dark);
    }

    @Override
    public int getDividerColor() {
        return context.getResources().getColor(R.color.article_divider_night);
    }

    @Override
    public int getTextColor() {
        return context.getResources().getColor(R.color.article_text_night);
    }

    @Override
    public ColorStateList getTopicColor() {
        return context.getResources().getColorStateList(R.color.article_topic_text_night_selector);
    }

    @Override
    public ColorStateList getLinkColor() {
        return context.getResources().getColorStateList(R.color.article_link_selector_dark);
    }

    @Override
    public int getTopicBackground() {
        // This is a drawable id, not a color, even though it returns int.
        return R.drawable.article_topic_bg_night;
    }

    @Override
    public int getImageInsertionPlaceholder() {
        return R.drawable.article_image_insertion_placeholder_night;
    }

    @Override
    public int getActionBarMenuTextOptionsIcon() {
        return R.drawable.actionbar_overflow_reading_opt_night;
    }

    @Override
    public int getPreformattedTextColor() {
        return context.getResources().getColor(R.color.article_text_preformatted_night);
    }

    @Override
    public Drawable getWebUrlBg() {
        return context.getResources().getDrawable(R.drawable.article_web_host_bg_night);
    }

    @Override
    public int getWebUrlTextColor() {
        return context.getResources().getColor(R.color.article_url_night);
    }

    @Override
    public int getWebPanelBg() {
        return context.getResources().getColor(R.color.article_webpanel_bg_night);
    }

    @Override
    public int getRelatedTitleTextColor() {
        return context.getResources().getColor(R.color.article_related_title_night);
    }

    @Override
    public int getTextOptionsSmallFontIcon() {
        // The night scheme has its own font icons; the light and sepia schemes share plain
        // variants.
        return R.drawable.article_text_options_small_font_night;
    }

    @Override
    public int getTextOptionsLargeFontIcon() {
        return R.drawable.article_text_options_large_font_night;
    }

    @Override
    public int getSummaryBgColor() {
        return context.getResources().getColor(R.color.article_summary_bg_night);
    }

    @Override
    public int getSummaryTitleColor() {
        return context.getResources().getColor(R.color.article_summary_title_night);
    }

    @Override
    public int getSummarySubtitleColor() {
        return context.getResources().getColor(R.color.article_summary_subtitle_night);
    }

    @Override
    public Drawable getSummaryIconDrawable() {
        // This is the same summary icon the light scheme returns; only sepia uses a separate one.
        return context.getResources().getDrawable(R.drawable.article_summary_icon);
    }
}
