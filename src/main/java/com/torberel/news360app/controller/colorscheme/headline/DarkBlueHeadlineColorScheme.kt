/*
 * Blue variant of the dark headline palette, overriding only the background, image placeholder and
 * loading-row shimmer colors; tag color, like and dislike icons and the rest come unchanged from
 * BaseDarkHeadlineColorScheme.
 */
package com.torberel.news360app.controller.colorscheme.headline

import android.content.Context

import com.torberel.news360app.R

class DarkBlueHeadlineColorScheme(context: Context) : BaseDarkHeadlineColorScheme(context) {

    override fun getBackgroundColor(): Int
        = getColor(R.color.headline_background_dark)

    override fun getImagePlaceholderColor(): Int
        = getColor(R.color.article_image_placeholder_dark_blue)

    override fun getLoadingRowShimmeringColor(): Int
        = getColor(R.color.headline_loading_row_shimmering_color_dark_blue)
}
