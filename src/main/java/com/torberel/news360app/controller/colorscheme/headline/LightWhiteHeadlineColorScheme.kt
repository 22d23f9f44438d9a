package com.torberel.news360app.controller.colorscheme.headline

import android.content.Context

import com.torberel.news360app.R

/**
 * Overrides dividerColor on top of the three per-variant colors. Anything else falls back to
 * BaseLightHeadlineColorScheme.
 */
class LightWhiteHeadlineColorScheme(context: Context) : BaseLightHeadlineColorScheme(context) {

    /**
     * The headline_background_light name has no white suffix.
     */
    override val backgroundColor: Int
        get() = getColor(R.color.headline_background_light)

    override val imagePlaceholderColor: Int
        get() = getColor(R.color.article_image_placeholder_light_white)

    override val loadingRowShimmeringColor: Int
        get() = getColor(R.color.headline_loading_row_shimmering_color_light_white)

    override val dividerColor: Int
        get() = getColor(R.color.divider_light_white)
}
