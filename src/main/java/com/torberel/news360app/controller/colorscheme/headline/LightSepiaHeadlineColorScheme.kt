/*
 * Sepia variant of the light headline palette; background, image placeholder, shimmer and divider
 * colors are each looked up by resource id, and the remainder comes from
 * BaseLightHeadlineColorScheme.
 */
package com.torberel.news360app.controller.colorscheme.headline

import android.content.Context

import com.torberel.news360app.R

class LightSepiaHeadlineColorScheme(context: Context) : BaseLightHeadlineColorScheme(context) {

    override fun getBackgroundColor(): Int
        = getColor(R.color.headline_background_light_sepia)

    override fun getImagePlaceholderColor(): Int
        = getColor(R.color.article_image_placeholder_sepia)

    override fun getLoadingRowShimmeringColor(): Int
        = getColor(R.color.headline_loading_row_shimmering_color_light_sepia)

    /**
     * Same divider resource as LightSepiaMainColorScheme.
     */
    override fun getDividerColor(): Int
        = getColor(R.color.divider_sepia)
}
