/*
 * White variant of the light headline palette, resolving background, placeholder, shimmer and
 * divider colors from resources and inheriting all other values from BaseLightHeadlineColorScheme.
 */
package com.torberel.news360app.controller.colorscheme.headline

import android.content.Context

import com.torberel.news360app.R

class LightWhiteHeadlineColorScheme(context: Context) : BaseLightHeadlineColorScheme(context) {

    override fun getBackgroundColor(): Int
        = getColor(R.color.headline_background_light)

    override fun getImagePlaceholderColor(): Int
        = getColor(R.color.article_image_placeholder_light_white)

    override fun getLoadingRowShimmeringColor(): Int
        = getColor(R.color.headline_loading_row_shimmering_color_light_white)

    /**
     * Same divider resource as LightWhiteMainColorScheme.
     */
    override fun getDividerColor(): Int
        = getColor(R.color.divider_light_white)
}
