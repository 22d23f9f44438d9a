package com.torberel.news360app.controller.colorscheme.headline

import android.content.Context

import com.torberel.news360app.R

/**
 * Overrides only the background, placeholder and shimmer colors. Every other headline value comes
 * from BaseDarkHeadlineColorScheme.
 */
class DarkGrayHeadlineColorScheme(context: Context) : BaseDarkHeadlineColorScheme(context) {

    override val backgroundColor: Int
        get() = getColor(R.color.headline_background_dark_gray)

    override val imagePlaceholderColor: Int
        get() = getColor(R.color.article_image_placeholder_dark_gray)

    override val loadingRowShimmeringColor: Int
        get() = getColor(R.color.headline_loading_row_shimmering_color_dark_gray)
}
