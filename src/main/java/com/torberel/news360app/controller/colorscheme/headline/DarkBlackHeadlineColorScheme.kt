/*
 * Black variant of the dark headline palette: each getter passes one resource id to getColor or
 * getDrawable and returns the result, while every other value comes from
 * BaseDarkHeadlineColorScheme.
 */
package com.torberel.news360app.controller.colorscheme.headline

import android.content.Context
import android.graphics.drawable.Drawable

import com.torberel.news360app.R

class DarkBlackHeadlineColorScheme(context: Context) : BaseDarkHeadlineColorScheme(context) {

    override fun getBackgroundColor(): Int
        = getColor(R.color.headline_background_dark_black)

    override fun getHeadlineTagColor(): Int
        = getColor(R.color.accent_color)

    /**
     * Like and dislike use the light selectors here, while the blue and gray dark schemes inherit
     * theirs.
     */
    override fun getLikeDrawable(): Drawable
        = getDrawable(R.drawable.action_like_selector_light)

    override fun getDislikeDrawable(): Drawable
        = getDrawable(R.drawable.action_dislike_selector_light)

    override fun getImagePlaceholderColor(): Int
        = getColor(R.color.article_image_placeholder_dark_black)

    override fun getLoadingRowShimmeringColor(): Int
        = getColor(R.color.headline_loading_row_shimmering_color_dark_black)
}
