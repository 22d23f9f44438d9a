/*
 * Supplies the white variant of the light article color scheme. Compared with the light blue
 * variant, it leaves the action bar color, summary background and web URL background to
 * BaseLightArticleColorScheme, and uses the unsuffixed light popup menu background.
 */
package com.torberel.news360app.controller.colorscheme.article

import android.content.Context
import android.graphics.drawable.Drawable

import com.torberel.news360app.R

class LightWhiteArticleColorScheme(context: Context) : BaseLightArticleColorScheme(context)
{
    override fun getBgColor(): Int
    {
        return getColor(R.color.article_bg_normal)
    }

    /**
     * Shares article_title_normal with the light blue scheme.
     */
    override fun getTitleColor(): Int
    {
        return getColor(R.color.article_title_normal)
    }

    override fun getDividerColor(): Int
    {
        return getColor(R.color.divider_light_white)
    }

    override fun getWebPanelBg(): Int
    {
        return getColor(R.color.article_webpanel_bg_light_white)
    }

    override fun getActionBarMenuBgDrawable(): Drawable
    {
        return getDrawable(R.drawable.popup_menu_bg_light)
    }

    override fun getImageInsertionPlaceholder(): Int
    {
        return R.drawable.article_image_insertion_placeholder_light_white
    }
}
