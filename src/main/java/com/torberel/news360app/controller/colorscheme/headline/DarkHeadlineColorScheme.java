/*
 * Supplies the dark-theme resources for headline grid cells, loading panels and advertisement
 * cells. Each override returns one fixed color or drawable resource, resolved through the getColor
 * and getDrawable helpers inherited from HeadlineColorScheme. No state is kept here beyond the
 * Context passed up to the base class.
 */
package com.torberel.news360app.controller.colorscheme.headline;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

public class DarkHeadlineColorScheme extends HeadlineColorScheme {

    /**
     * The constructor is protected, so this scheme is built from its own package or a subclass;
     * the context goes to the base class, which resolves every resource below.
     */
    protected DarkHeadlineColorScheme(Context context) {
        super(context);
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return getDrawable(R.drawable.headline_grid_cell_background_dark);
    }

    @Override
    public Drawable getTextBackgroundDrawable() {
        return getDrawable(R.drawable.headline_grid_cell_text_background_dark);
    }

    @Override
    public int getTextBackgroundColor() {
        return getColor(R.color.headline_text_background_dark);
    }

    @Override
    public Drawable getListImagePlaceholderDrawable() {
        // The list placeholder uses the night variant of the article image placeholder, which
        // pairs it with the other dark resources here.
        return getDrawable(R.drawable.article_image_insertion_placeholder_night);
    }

    @Override
    public int getLoadingRowColor() {
        // The loading row and its shimmering colour are read as a pair, so a change to one usually
        // needs a matching change to the other.
        return getColor(R.color.headline_loading_row_color_dark);
    }

    @Override
    public int getLoadingRowShimmeringColor() {
        return getColor(R.color.headline_loading_row_shimmering_color_dark);
    }

    @Override
    public int getTextColor() {
        return getColor(R.color.headline_text_dark);
    }

    @Override
    public int getSourceColor() {
        return getColor(R.color.headline_source_dark);
    }

    @Override
    public int getAdvertisementTitleColor() {
        return getColor(R.color.advertisement_title_color_dark);
    }

    @Override
    public Drawable getAdvertisementBorderDrawable() {
        return getDrawable(R.drawable.advertisement_border_dark);
    }

}
