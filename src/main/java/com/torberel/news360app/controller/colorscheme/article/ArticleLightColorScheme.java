/*
 * Supplies the default light article palette from the context's resources. ColorStateList and
 * Drawable values are resolved on each call, and most int getters return resolved colors. Five int
 * getters return raw drawable ids: topic background, image placeholder, the overflow options icon
 * and both font icons. Callers resolve those ids themselves.
 */
package com.torberel.news360app.controller.colorscheme.article;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

public class ArticleLightColorScheme extends ArticleColorScheme {

    /**
     * Protected, so construction is limited to the same package or a subclass.
     */
    protected ArticleLightColorScheme(Context context) {
        super(context);
    }

    @Override
    public int getBgColor() {
        // The color is resolved without a theme each time the getter runs.
        return context.getResources().getColor(R.color.article_bg_normal);
    }

    @Override
    public Drawable getActionBarMenuBgDrawable() {
        // Each call yields a separate Drawable object from Resources.getDrawable.
        return context.getResources().getDrawable(R.drawable.popup_menu_bg_light);
    }

    @Override
    public int getActionBarTextColor() {
        return context.getResources().getColor(R.color.actionbar_article_text_normal);
    }

    @Override
    public int getTitleColor() {
        return context.getResources().getColor(R.color.article_title_normal);
    }

    @Override
    public int getTimeColor() {
        return context.getResources().getColor(R.color.article_time_normal);
    }

    @Override
    public ColorStateList getSourceColor() {
        // The sepia scheme reuses this light source selector.
        return context.getResources().getColorStateList(R.color.article_source_selector_light);
    }

    @Override
    public int getDividerColor() {
        return context.getResources().getColor(R.color.article_divider_normal);
    }

    @Override
    public int getTextColor() {
        return context.getResources().getColor(R.color.article_text_normal);
    }

    @Override
    public ColorStateList getTopicColor() {
        return context.getResources().getColorStateList(R.color.article_topic_text_normal_selector);
    }

    @Override
    public ColorStateList getLinkColor() {
        // The sepia scheme also reuses this light link selector, so editing it changes both
        // palettes.
        return context.getResources().getColorStateList(R.color.article_link_selector_light);
    }

    @Override
    public int getTopicBackground() {
        // Returns a drawable id to be resolved by the caller, not a color.
        return R.drawable.article_topic_bg_normal;
    }

    @Override
    public int getImageInsertionPlaceholder() {
        return R.drawable.article_image_insertion_placeholder_normal;
    }

    @Override
    public int getActionBarMenuTextOptionsIcon() {
        return R.drawable.actionbar_overflow_reading_opt_light;
    }

    @Override
    public int getPreformattedTextColor() {
        return context.getResources().getColor(R.color.article_text_preformatted_normal);
    }

    @Override
    public Drawable getWebUrlBg() {
        return context.getResources().getDrawable(R.drawable.article_web_host_bg_light);
    }

    @Override
    public int getWebUrlTextColor() {
        return context.getResources().getColor(R.color.article_url_normal);
    }

    @Override
    public int getWebPanelBg() {
        return context.getResources().getColor(R.color.article_webpanel_bg_normal);
    }

    @Override
    public int getRelatedTitleTextColor() {
        return context.getResources().getColor(R.color.article_related_title_normal);
    }

    @Override
    public int getTextOptionsSmallFontIcon() {
        // These unsuffixed font icons are shared with the sepia scheme; only the night scheme has
        // its own.
        return R.drawable.article_text_options_small_font;
    }

    @Override
    public int getTextOptionsLargeFontIcon() {
        return R.drawable.article_text_options_large_font;
    }

    @Override
    public int getSummaryBgColor() {
        return context.getResources().getColor(R.color.article_summary_bg_normal);
    }

    @Override
    public int getSummaryTitleColor() {
        return context.getResources().getColor(R.color.article_summary_title_normal);
    }

    @Override
    public int getSummarySubtitleColor() {
        return context.getResources().getColor(R.color.article_summary_subtitle_normal);
    }

    @Override
    public Drawable getSummaryIconDrawable() {
        // This summary icon is shared with the night scheme.
        return context.getResources().getDrawable(R.drawable.article_summary_icon);
    }
}
