/*
 * Supplies the blue variant of the light article color scheme on top of
 * BaseLightArticleColorScheme. It overrides fewer slots than the dark schemes, so the summary
 * background and web URL background come from the base.
 */
package com.torberel.news360app.controller.colorscheme.article

import android.content.Context
import android.graphics.drawable.Drawable

import com.torberel.news360app.R

class LightBlueArticleColorScheme(context: Context) : BaseLightArticleColorScheme(context)
{
    override fun getBgColor(): Int
    {
        return getColor(R.color.article_bg_light_blue)
    }

    override fun getTitleColor(): Int
    {
        return getColor(R.color.article_title_normal)
    }

    override fun getDividerColor(): Int
    {
        return getColor(R.color.divider_light_blue)
    }

    override fun getWebPanelBg(): Int
    {
        return getColor(R.color.article_webpanel_bg_light_blue)
    }

    /**
     * The action bar reuses the main_bottom_bar light blue color rather than an appbar one.
     */
    override fun getActionBarColor(): Int
    {
        return getColor(R.color.main_bottom_bar_light_blue)
    }

    override fun getActionBarMenuBgDrawable(): Drawable
    {
        return getDrawable(R.drawable.popup_menu_bg_light_blue)
    }

    override fun getImageInsertionPlaceholder(): Int
    {
        return R.drawable.article_image_insertion_placeholder_light_blue
    }
}
