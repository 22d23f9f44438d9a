/*
 * Supplies the black variant of the dark article color scheme by mapping each overridden slot to a
 * black-suffixed color or drawable resource. Values are resolved through getColor and getDrawable
 * from BaseDarkArticleColorScheme, and any slot not overridden here comes from that base.
 */
package com.torberel.news360app.controller.colorscheme.article

import android.content.Context
import android.graphics.drawable.Drawable

import com.torberel.news360app.R

class DarkBlackArticleColorScheme(context: Context) : BaseDarkArticleColorScheme(context)
{
    override fun getBgColor(): Int
    {
        return getColor(R.color.article_bg_dark_black)
    }

    override fun getDividerColor(): Int
    {
        return getColor(R.color.divider_pure_black)
    }

    override fun getActionBarColor(): Int
    {
        return getColor(R.color.main_appbar_dark_black)
    }

    override fun getSummaryBgColor(): Int
    {
        return getColor(R.color.article_summary_bg_dark_black)
    }

    override fun getWebPanelBg(): Int
    {
        return getColor(R.color.article_webpanel_bg_dark_black)
    }

    override fun getWebUrlBg(): Drawable
    {
        return getDrawable(R.drawable.article_web_host_bg_dark_black)
    }

    override fun getActionBarMenuBgDrawable(): Drawable
    {
        return getDrawable(R.drawable.popup_menu_bg_dark_black)
    }

    /**
     * Returns the raw resource id rather than a Drawable, leaving resolution to the caller.
     */
    override fun getImageInsertionPlaceholder(): Int
    {
        return R.drawable.article_image_insertion_placeholder_dark_black
    }
}
